/*
 * Converts the `.TST` test routines of one or more components into `.tut` test scripts, and in a
 * second run re-executes those scripts and packages the components whose tests all pass. `main`
 * picks the mode from its first argument. In convert mode, the constructor resolves the component
 * directories. `doIt` then compiles each component, runs each test through a `trun` instance
 * loaded from a fresh `URLClassLoader`, and converts a passing test twice. The first pass records
 * the stubs the test calls; the second writes the final script with a `setStubs` section. Report
 * mode reloads the results CSV, runs the scripts through `testIt` and `doFinalTest`, and writes a
 * second CSV. All methods share static state: the component list, the root folder, the `lstTests`
 * result list, the converting and recording flags, and the stub registry in
 * `EASYQAConvertedDynamicStubsCreation.INSTANCE`.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.ICompilationResult;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.compiler.tcompile;
import com.fendenor.tafj.runtime.trun;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class  EASYQAConverter
{
	/**
	 * Component directories to process, set by the constructor: either every entry of a root
	 * folder or a single component path.
	 */
	private static File[] fComponents = null;
	/**
	 * Folder that holds the components; report mode resolves component directories by name under
	 * it and writes each `<component>_tests.zip` there.
	 */
	private static File	  root = null; 
	/**
	 * The argument array `main` works with, after any leading `convert` keyword has been removed.
	 */
	private static String[] initArgs = null;
	
	/**
	 * One `reportResult` per test. `doIt` fills it in convert mode, the CSV parser fills it in
	 * report mode, and `doFinalTest` looks entries up by test name.
	 */
	private static List<reportResult> lstTests = new ArrayList<>();
	
	// Set to null to run test for all components
	private static String TO_TEST = null;

	
	/**
	 * `args[0]` is read before anything checks the length, so at least one argument is required.
	 * The last argument is always the component path the constructor reads.
	 */
	public static void main(String[] args)
	{
		boolean convert = false;
		if ("convert".equals(args[0]))
		{
			// Convert components
			convert = true;
			// Drops the keyword, e.g. `["convert", "-cf", "proj", "/work/comps..."]` becomes
			// `["-cf", "proj", "/work/comps..."]`, which is then passed to the runtime
			// initialisation.
			String[] newArgs = new String[args.length - 1];
			for (int i = 1; i < args.length; i++)
			{
				newArgs[i - 1] = args[i];
			}
			args = newArgs;
		}
		
		try
		{
			if (convert)
			{
				System.out.println("Version 1.0");
				initArgs = args;
				
				int totDone = 0;
				// The constructor fills the static component list and root; an empty argument list
				// or an unreadable path throws and ends up in the outer catch.
				EASYQAConverter testRunner = new EASYQAConverter(args);
				for (File f : fComponents)
				{
					// Re-initialises the runtime before each component, because `doIt` sets
					// per-component properties such as `dump.directory` and the result-generation
					// switch.
					TAFJSystem.getInstance().reset(true);
					TAFJSystem.init(args, "runtime");
					try
					{
						// A failure in one component is only printed, so the remaining components
						// are still converted.
						int nbDone = testRunner.doIt(f);
						totDone += nbDone;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// Written in the working directory under the same name report mode reads, so the
				// column layout here must match the parser in the else branch.
				File fError = new File("EASYConversion.csv");
				System.out.println("Generating report in " + fError.getAbsolutePath());
				BufferedWriter out = new BufferedWriter(new FileWriter(fError));
				int nbTotal = 0;
				int nbTSTOK = 0;
				int nbCONVOK = 0;
				int nbTUTOK1 = 0;
				int nbTUTOK2 = 0;
				for (reportResult r : lstTests)
				{
					nbTotal++;
					nbTSTOK += r.TSTOK;
					nbCONVOK += r.CONVOK;
					nbTUTOK1 += r.TUTOK1;
					nbTUTOK2 += r.TUTOK2;
					
					// Columns are component, test, TST, CONV, TUT1, TUT2 and then the error. No
					// header row is written, because the report-mode parser converts the third to
					// fifth fields with `Integer.parseInt`.
					String sLine = r.component + "," + r.testName + "," + r.TSTOK + "," + r.CONVOK + "," + r.TUTOK1 + "," + r.TUTOK2 + ",";
					// Line breaks are removed so each result stays on one CSV line, and the text
					// is cut to 1000 characters. Commas inside it are harmless because the parser
					// takes everything after the sixth comma as the error.
					String sError = r.error.replace("\n", "").replace("\r", "");
					if (sError.length() > 1000)
					{
						sError = sError.substring(0, 1000);
					}
					out.write(sLine + sError);
					
					out.newLine();
				}
				out.flush();
				out.close();
				System.out.println("Total test                  : " + nbTotal);
				System.out.println("Total EASYQA Success        : " + nbTSTOK);
				System.out.println("Total test converted        : " + nbCONVOK);
				System.out.println("Total TUT success           : " + nbTUTOK1);
				System.out.println("Total TUT success no Stub   : " + nbTUTOK2);
				
				
				// Both flags go back to false once every component has been converted.
				setConverting(false);
				setRecording(false);
			}
			else
			{
				System.out.println("Version 1.0");
				initArgs = args;

				// Load the conversion result
				System.out.println("Loading conversion data ...");
				// Reads the file of a previous convert run; if it is absent, the
				// `FileNotFoundException` is caught below and only its message is printed.
				File fError = new File("EASYConversion.csv");
				BufferedReader in = new BufferedReader(new FileReader(fError));
				String line = null;
				EASYQAConverter testRunner = new EASYQAConverter(args);
				while ((line = in.readLine()) != null)
				{
					// Example: `CompA,TestX,1,1,0,0,Boom` gives component `CompA`, test `TestX`,
					// TSTOK 1, CONVOK 1, TUTOK1 1... more precisely TUTOK1 0, and error `Boom`.
					int i = line.indexOf(',');
					String component = line.substring(0, i);
					line = line.substring(i + 1);
					i = line.indexOf(',');
					String testname = line.substring(0, i);
					line = line.substring(i + 1);
					
					// `reportResult` is an inner class, so an instance needs an enclosing
					// `EASYQAConverter`; `testRunner` supplies it.
					reportResult r = testRunner.new reportResult(testname); 
					lstTests.add(r);
					
					r.component = component;
					i = line.indexOf(',');
					r.TSTOK = Integer.parseInt(line.substring(0, i));
					line = line.substring(i + 1);
					i = line.indexOf(',');
					r.CONVOK = Integer.parseInt(line.substring(0, i));
					line = line.substring(i + 1);
					i = line.indexOf(',');
					r.TUTOK1 = Integer.parseInt(line.substring(0, i));
					line = line.substring(i + 1);
					// The TUT2 column is skipped rather than parsed, so every loaded result starts
					// with `TUTOK2` at 0 and only `doFinalTest` can set it to 1.
					i = line.indexOf(',');
					if (i >= 0)
					{
						r.error = line.substring(i + 1);
					}
				}
				
				int totDone = 0;
				for (File f : fComponents)
				{
					TAFJSystem.getInstance().reset(true);
					TAFJSystem.init(args, "runtime");
					try
					{
						// `testIt` runs the component's `.tut` scripts and updates the matching
						// entries of `lstTests`, adding entries for tests the CSV did not list.
						testRunner.testIt(f);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// Get the list of components
				List<String> lstComp = new ArrayList<>();
				for (reportResult r : lstTests)
				{
					if (!lstComp.contains(r.component))
					{
						lstComp.add(r.component);
					}
				}

				
				// Unlike the convert-mode file, this report starts with a header row.
				File fErrorOut = new File("EASYConversionResult.csv");
				System.out.println("Generating report in " + fErrorOut.getAbsolutePath());
				BufferedWriter out = new BufferedWriter(new FileWriter(fErrorOut));
				out.write("Component,Test,TST,CONV,TUT1,TUT2");
				out.newLine();
				int nbTotal = 0;
				int nbTSTOK = 0;
				int nbCONVOK = 0;
				int nbTUTOK1 = 0;
				int nbTUTOK2 = 0;
				int nbCOMP = 0;
				// A component counts as complete only when every one of its tests has `TUTOK2`
				// equal to 1.
				for (String comp : lstComp)
				{
					Vector<String> vRes = new Vector<>();
					boolean bIsOk = true;
					for (reportResult r : lstTests)
					{
						if (!r.component.equals(comp))
						{
							continue;
						}
						if (r.TUTOK2 != 1)
						{
							bIsOk = false;
						}
						// The totals cover the tests of every component, complete or not.
						nbTotal++;
						nbTSTOK += r.TSTOK;
						nbCONVOK += r.CONVOK;
						nbTUTOK1 += r.TUTOK1;
						nbTUTOK2 += r.TUTOK2;
						
						String sLine = r.component + "," + r.testName + "," + r.TSTOK + "," + r.CONVOK + "," + r.TUTOK1 + "," + r.TUTOK2 + ",";
						String sError = r.error.replace("\n", "").replace("\r", "");
						if (sError.length() > 1000)
						{
							sError = sError.substring(0, 1000);
						}
						vRes.add(sLine + sError);
					}
					// Only the rows of incomplete components go into the result file; complete
					// components are counted and packaged instead.
					if (bIsOk == false)
					{
						for (String sLine : vRes)
						{
							out.write(sLine);
							out.newLine();
						}
					}
					else
					{
						nbCOMP++;
						
						// Packages `<root>/<comp>/test/testcases/ComponentTests` into
						// `<root>/<comp>_tests.zip`. Packaging only happens on a full run, i.e.
						// when `TO_TEST` is null.
						File fComponent = new File(root, comp);
						File zFile = new File(root, comp + "_tests.zip");
						File fTest = new File(fComponent, "test");
						if (TO_TEST == null && fTest.exists())
						{
							File fDir = new File(fTest, "testcases" + File.separator + "ComponentTests");
							if (fDir.exists())
							{
								try
								{
									testRunner.new ZipHelper().zipDir(fDir.getAbsolutePath(), zFile.getAbsolutePath());
									
									// The component directory is cleared and removed only after
									// `zipDir` returns; if zipping throws, the catch skips the
									// deletion.
									clearDirContents(fComponent);
									fComponent.delete();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}
						
						System.out.println(">> " + comp);
					}
				}
				out.flush();
				out.close();
				in.close();
				
				System.out.println();
				System.out.println("Total test                  : " + nbTotal);
				System.out.println("Total TUT success no Stub   : " + nbTUTOK2);
				System.out.println("100% Completed Component    : " + nbCOMP);
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Packages every component whose tests all have `TUTOK2` equal to 1, the same way `main` does
	 * in report mode. Unlike `main`, it also counts the packaged tests and does not check
	 * `TO_TEST`.
	 */
	private void processSuccessComponents()
	{
		System.out.println("Packaging successfull components");
		List<String> lstComp = new ArrayList<>();
		for (reportResult r : lstTests)
		{
			if (!lstComp.contains(r.component))
			{
				lstComp.add(r.component);
			}
		}
		System.out.println("Total component : " + lstComp.size());
		int nb = 0;
		int nbTst = 0;
		for (String comp : lstComp)
		{
			boolean bIsOk = true;
			int nbT = 0;
			for (reportResult r : lstTests)
			{
				if (!comp.equals(r.component))
				{
					continue;
				}
				// The scan of a component stops at its first failing test, so `nbT` is only added
				// to the total for complete components.
				if (r.TUTOK2 != 1)
				{
					bIsOk = false;
					break;
				}
				nbT++;
			}
			if (bIsOk)
			{
				nb++;
				nbTst += nbT;
				
				File fComponent = new File(root, comp);
				File zFile = new File(root, comp + "_tests.zip");
				File fTest = new File(fComponent, "test");
				if (fTest.exists())
				{
					File fDir = new File(fTest, "testcases" + File.separator + "ComponentTests");
					if (fDir.exists())
					{
						try
						{
							new ZipHelper().zipDir(fDir.getAbsolutePath(), zFile.getAbsolutePath());
							
							clearDirContents(fComponent);
							fComponent.delete();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				
				System.out.println(">> " + comp);
			}
		}
		System.out.println("Completed. Nb 100% success components : " + nb + " (" + nbTst + " tests)");
	}
	
	
	/**
	 * Static flag that `doIt` turns on for both conversion passes and `main` turns off at the end
	 * of convert mode.
	 */
	private static boolean isConverting = false;
	/**
	 * Indicate if we're converting test or recording test results during EASYQA test
	 */
	public static final boolean isConverting() { return isConverting; }
	/**
	 * Indicate if we're converting test or recording test results during EASYQA test
	 */
	public static final void setConverting(final boolean isConverting) { EASYQAConverter.isConverting = isConverting; }
	
	/**
	 * Static flag that is on only during the first conversion pass and its run, when stubs are
	 * being collected, and off for the second pass.
	 */
	private static boolean isRecording = false;
	/**
	 * Indicate if we're recording mocks
	 */
	public static final boolean isRecording() { return isRecording; }
	/**
	 * Indicate if we're recording mocks
	 */
	public static final void setRecording(final boolean isRecording) { EASYQAConverter.isRecording = isRecording; }
	
	
	private EASYQAConverter()
	{
	}
	
	/**
	 * The last argument names the component. A trailing `...` means the folder of components:
	 * `/work/comps...` sets `root` to `/work/comps` and processes every entry that `listFiles`
	 * returns. Otherwise the path itself is the only component and its parent becomes `root`.
	 */
	private EASYQAConverter(final String[] args) throws Exception
	{
		if (args.length == 0)
		{
			throw new Exception("Syntax : EASYQAConverter <path_to_component>");
		}
		
		String componentPath = args[args.length -1];
		if (componentPath.endsWith("..."))
		{
			File fComponent = new File(componentPath.substring(0, componentPath.length() - 3));
			root = fComponent;
			if (!fComponent.exists() || (!fComponent.canRead()))
			{
				throw new Exception("'" + fComponent.getAbsolutePath() + "' is not accessible.");
			}
			fComponents = fComponent.listFiles();
		}
		else
		{
			File fComponent = new File(componentPath);
			root = fComponent.getParentFile();
			if (!fComponent.exists() || (!fComponent.canRead()))
			{
				throw new Exception("'" + fComponent.getAbsolutePath() + "' is not accessible.");
			}
			
			fComponents = new File[1];
			fComponents[0] = fComponent;
		}
		
		TAFJSystem.init(args, "runtime");
	}

	
	/**
	 * Output of one conversion: the written script file and the routine chosen as the test target.
	 */
	class ConversionResult
	{
		public File tutFile = null;
		public String target = null;
	}
	
	/**
	 * Expects the component layout `source`, `definition`, `generated/t24service/JBCAPI` and
	 * `test` with `stubs/JBC` and `testcases/JBC`, and writes scripts into
	 * `test/testcases/ComponentTests`. It returns 1 after processing and throws when the `test`
	 * folder or its JBC test cases are absent.
	 */
	private int doIt(final File component) throws Exception
	{
		System.out.println("Processing '" + component.getAbsolutePath() + "' ...");
		
		File fSource = new File(component, "source");
		File fJbc = new File(component, "generated" + File.separator + "t24service" + File.separator + "JBCAPI");
		File fTest = new File(component, "test");
		File fStub = null;
		File fStubJBC = null;
		File fDefinition = new File(component, "definition");

		if (fTest.exists())
		{
			fStub = new File(fTest, "stubs" + File.separator + "JBC");
			fStubJBC = new File(fTest, "testcases" + File.separator + "JBC");
			if (!fStubJBC.exists())
			{
				throw new Exception("No test found (" + fStubJBC.getAbsolutePath() + " not accessible.");
			}
			
			File fTutDir = new File(fTest, "testcases" + File.separator + "ComponentTests");
			// Points the runtime dump directory at the script output folder before anything runs.
			TAFJSystem.getInstance().setProperty("dump.directory", fTutDir.getAbsolutePath());
			
			// Create the test definition directory
			fTutDir.mkdirs();
			
			// Disable compilation result generation
			TAFJSystem.getInstance().setProperty("temn.tafj.compiler.javac.encoding", "ISO-8859-1");
			TAFJSystem.getInstance().setProperty("temn.tafj.utf.generate.results", "false");

	
			System.out.println("      Clearing existing classes ...");
			String workDir = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile");
			
			// Empties the shared classes directory, so classes compiled for a previous component
			// are not picked up by this one.
			clearDirContents(new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes")));
	
			// Clear test definition
			clearDirContents(fTutDir);
			
			
			// Each folder is compiled only if it exists; `compile` returns false without output
			// for a missing path.
			compile(fDefinition);
			if (fStub.exists())
			{
				compile(fStub);
			}
			compile(fJbc);
			compile(fSource);
			compile(fStubJBC);

			// To lookup components source files
			final HashSet<String> hmSource = new HashSet<>();
			// `listFiles` returns null when `source` does not exist, so this loop requires that
			// folder.
			for (File fs : fSource.listFiles())
			{
				String n = fs.getName();
				if (n.endsWith(".b"))
				{
					// Example: `ORDER.PROCESS.b` is stored as `ORDER.PROCESS`. These names are the
					// candidates `findTarget` accepts as a test's target.
					hmSource.add(n.substring(0, n.length() - 2));
				}
			}
			if (fJbc.exists())
			{
				for (File fs : fJbc.listFiles())
				{
					String n = fs.getName();
					if (n.endsWith(".b"))
					{
						hmSource.add(n.substring(0, n.length() - 2));
					}
				}
			}
			// Initialise the dynamic stub creation utility
			EASYQAConvertedDynamicStubsCreation.INSTANCE.setComponentSourceNames(hmSource);
			// Potential stub names come from the routine declared in each file of
			// `test/stubs/JBC`; `getRoutineName` yields null for files with no `SUBROUTINE` or
			// `FUNCTION` line, and those are skipped.
			EASYQAConvertedDynamicStubsCreation.INSTANCE.clearPotentialStubNames();
			if (fStub.exists())
			{
				for (File fs : fStub.listFiles())
				{
					String routineName = getRoutineName(fs);
					if (routineName != null)
					{
						EASYQAConvertedDynamicStubsCreation.INSTANCE.addPotentialStubName(routineName);
					}
				}
			}

			System.out.println("      Running all EASYQA Tests ...");
	
			CaptureOut cap = new CaptureOut(new ByteArrayOutputStream());
			PrintStream oldPS = System.out;
			trun t = null;
			ClassLoader cl = null;
			String simpleComponentName = component.getName();

			// Runner arguments `-cf <project> runner <test>`. Elements 2 and 3 are overwritten
			// before each call, switching between `runner` and `-test`.
			String[] args = new String[4];
			args[0] = "-cf";
			args[1] = TAFJSystem.getInstance().getProjectName();
			args[2] = "runner";
			args[3] = "";
			for (File fTST : fStubJBC.listFiles())
			{
				if ((TO_TEST != null) && (!fTST.getName().equals(TO_TEST + ".TST.b")))
				{
					continue;
				}
				// The stub registry is emptied per test, so stubs recorded for one test never
				// reach another test's script.
				EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs().clear();
				String tstName = fTST.getName();
				if (tstName.endsWith(".b"))
				{
					tstName = tstName.substring(0, tstName.length() - 2);
					
					// Example: `TestFoo.TST.b` gives `tstName` `TestFoo.TST` and report name
					// `TestFoo`, the same name the final script `TestFoo.tut` later maps back to.
					String testName = tstName;
					if (testName.endsWith(".TST"))
					{
						testName = testName.substring(0, testName.length() - 4);
					}
					reportResult r = new reportResult(testName);
					lstTests.add(r);
					r.component = simpleComponentName;

					
					System.out.print("            Running " + tstName + "... ");
					System.setOut(cap);
					// A new class loader and `trun` are created for every test, with the
					// precompile folder appended to the classpath.
					cl = getIsolatedClassLoader(workDir);
					t = (trun) cl.loadClass("com.fendenor.tafj.runtime.trun").newInstance();
					args[2] = "runner";
					args[3] = tstName;
					// A non-zero return from `init` leaves the result with all flags at 0 and no
					// error text.
					int iRet = t.init(args);
					if (iRet == 0)
					{
						cap.reset();
						t.run();
						System.setOut(oldPS);
						String sOut = cap.getContents();
						
						// A test passes only if its captured output contains `{Failures=0}` and
						// does not contain `{ExpectError}`.
						if (sOut.contains("{Failures=0}"))
						{
							if (sOut.contains("{ExpectError}"))
							{
								// Bad test
								r.error = sOut;
								System.out.println("ERROR");
								System.err.println("Failed test : " + tstName + " -> " + sOut);
							}
							else
							{
								r.TSTOK = 1;
								System.out.println("OK");
								
								// Process conversion
								EASYQAConverter.setRecording(true);
								EASYQAConverter.setConverting(true);
								
								ConversionResult cr = null;
								try
								{
									// Pass 1 writes `<name>.pass1.tut`. An exception here,
									// including `findTarget`'s no-target or multiple-target error,
									// stores its message and moves on to the next test.
									cr = convertTest(fTST, fTutDir, hmSource, 1);
								}
								catch (Exception e)
								{
									r.error = e.getMessage();
									continue;
								}
								if (cr.tutFile == null)
								{
									r.error = "Failed to convert";
									continue;
								}
								else
								{
									boolean bOk = compile(cr.tutFile, "            ");
									if (!bOk)
									{
										r.error = "Failed to compile conversion 1";
										continue;
									}
									else
									{
										// The pass-1 script is deleted once it compiles; the run
										// below goes by its name, e.g. `TestFoo.pass1.tut` becomes
										// `TestFoo.pass1`.
										cr.tutFile.delete();
									}
									
									r.CONVOK = 1;
									
									// Run the TUT, record all stubs and reply generate test based on result
									String tutName = cr.tutFile.getName();
									if (tutName.endsWith(".tut"))
									{
										tutName = tutName.substring(0, tutName.length() - 4);
									}
									args[2] = "-test";
									args[3] = tutName;
									System.out.print("            Running and Collecting Stubs for " + tutName + "... ");
									// Runs the pass-1 script with recording on. Its output is not
									// captured; what the run records is read back through
									// `tUnitTestFramework.getPreStubs`.
									iRet = t.init(args);
									if (iRet == 0)
									{
										t.run();
									}
									System.out.println("DONE");
									
									
									// Generate definitive TUT
									EASYQAConverter.setRecording(false);
									EASYQAConverter.setConverting(true);
									
									try
									{
										// Turn the recorded pre definitions into stubs
										for (preStubDefinition pre : tUnitTestFramework.getPreStubs())
										{
											tUnitTestStub stub = new tUnitTestStub(pre.name.toString(), pre.testNo);
											stub.createFromEasyQA(t, pre.nbParams, pre.paramsIn, pre.paramsOut, pre.outError);
											EASYQAConvertedDynamicStubsCreation.INSTANCE.addStub(stub);
										}
										EASYQAConvertedDynamicStubsCreation.INSTANCE.createExceptionSubs();
										tUnitTestFramework.getPreStubs().clear();
										
										
										// Pass 2 writes `<name>.tut`, whose `setStubs` section
										// lists every stub now in the registry.
										cr = convertTest(fTST, fTutDir, hmSource, 2);
										if (cr.tutFile != null)
										{
											boolean bOk2 = compile(cr.tutFile, "            ");
											if (bOk2)
											{
												r.CONVOK = 1;
												
												// Run the TUT it self
												tutName = cr.tutFile.getName();
												if (tutName.endsWith(".tut"))
												{
													tutName = tutName.substring(0, tutName.length() - 4);
												}
												args[2] = "-test";
												args[3] = tutName;
												System.out.print("            Running and Collecting Stubs for " + tutName + "... ");
												iRet = t.init(args);
												if (iRet == 0)
												{
													// We first look at the number of stubs
													int nbAss = EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs().size();
													cap.reset();
													System.setOut(cap);
													t.run();
													System.setOut(oldPS);
													sOut = cap.getContents();
													
													// Empty captured output is a pass. The output
													// `Invalid test. No assertion` also resets TST and
													// CONV to 0 for this test.
													if (sOut.length() == 0)
													{
														r.TUTOK1 = 1;
														System.out.println("OK");
													}
													else
													{
														r.error = sOut;
														if ("Invalid test. No assertion".equals(r.error))
														{
															r.TSTOK = 0;
															r.CONVOK = 0;
														}
														System.out.println("FAILURE");
													}
													// Regenerate the script when new stubs were recorded
													if (nbAss < EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs().size())
													{
														System.out.print("            Generating final " + tutName + "... ");
														
														addRemainingStubs(cr.tutFile);
														
														
														System.out.println("DONE");
													}
												}
												System.out.println("            -----------------------------------------------------------------------------------");
											}
										}
									}
									catch (Exception e)
									{
										// These exact messages are the ones `findTarget` throws;
										// such a test is reported with TST and CONV at 0. Pass-1
										// exceptions are handled earlier and never reach this
										// handler.
										r.error = e.getMessage();
										if ("No target found".equals(r.error))
										{
											// No need to tag it
											r.TSTOK = 0;
											r.CONVOK = 0;
										}
										if ("Multiple target found".equals(r.error))
										{
											// No need to tag it
											r.TSTOK = 0;
											r.CONVOK = 0;
										}
										e.printStackTrace();
									}
								}

							}
						}
						else
						{
							// The error keeps the text from `{Failures=` onward. If the marker is
							// missing, or sits at the very start, the whole output is stored with
							// a `--` prefix.
							int i = sOut.indexOf("{Failures=");
							if (i > 0)
							{
								r.error = sOut.substring(i);
							}
							else
							{
								r.error = "--" + sOut;
							}
							System.out.println("ERROR");
							System.err.println("Failed test : " + tstName + " -> " + r.error);
						}
					}
					
					
					// `System.out` was switched to the capture before `init`, so it is restored
					// here on every path, including an `init` failure.
					System.setOut(oldPS);

				}
			}
		}
		else
		{
			throw new Exception("No test found.");
		}
		return 1;
	}
	
	/**
	 * Runs the component's final scripts. If `ComponentTests` is missing, a `UnitTests` folder is
	 * renamed to it first; throws when the component has no `test` folder.
	 */
	private void testIt(final File component) throws Exception
	{
		System.out.println("Processing '" + component.getAbsolutePath() + "' ...");
		
		File fSource = new File(component, "source");
		File fDefinition = new File(component, "definition");
		File fJbc = new File(component, "generated" + File.separator + "t24service" + File.separator + "JBCAPI");
		File fTest = new File(component, "test");
		File fTestTUT = null;
		
		if (fTest.exists())
		{
			fTestTUT = new File(fTest, "testcases" + File.separator + "ComponentTests");
			if (!fTestTUT.exists())
			{
				File fTst = new File(fTest, "testcases" + File.separator + "UnitTests");
				fTst.renameTo(fTestTUT);
			}	
			
			// Disable compilation result generation
			TAFJSystem.getInstance().setProperty("temn.tafj.utf.generate.results", "false");
			
			System.out.println("      Clearing existing classes ...");
			String workDir = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile");
			File fTemp1 = new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes"));
			
			doFinalTest(component.getName(), workDir, fTemp1, fJbc, fSource, fDefinition, fTestTUT);
		}
		else
		{
			throw new Exception("No test found.");
		}
	}
	
	/**
	 * Clears the classes folder, compiles the JBC API, source, definitions and scripts, then runs
	 * every file of the script folder through one `trun` instance. Only a test whose run is clean
	 * gets `TUTOK2` set to 1. Returns 1.
	 */
	private int doFinalTest(final String componentName, final String workDir,
			final File classesDir, final File fJbc, final File fSource,
			final File fDefinition, final File fTestTUT) throws Exception
	{
		trun t = null;
		ClassLoader cl = null;
		String[] args = new String[4];
		args[0] = "-cf";
		args[1] = TAFJSystem.getInstance().getProjectName();
		args[2] = "-test";
		args[3] = "";
		CaptureOut cap = new CaptureOut(new ByteArrayOutputStream());
		CaptureOut capErr = new CaptureOut(new ByteArrayOutputStream());
		int res = 0;
		PrintStream oldPS = System.out;
		PrintStream oldErrPS = System.err;
		System.out.println("            FINAL TEST");
		System.out.println("            -----------------------------------------------------------------------------------");
		clearDirContents(classesDir);
		compile(fJbc, "            ");
		compile(fSource, "            ");
		compile(fDefinition, "            ");
		compile(fTestTUT, "            ");
		
		cl = getIsolatedClassLoader(workDir);
		t = (trun) cl.loadClass("com.fendenor.tafj.runtime.trun").newInstance();
		for (File f : fTestTUT.listFiles())
		{
			String tstName = f.getName();
			if (tstName.endsWith(".tut"))
			{
				tstName = tstName.substring(0, tstName.length() - 4);
			}
			// Example: `TestFoo.tut` gives `TestFoo`, which matches the report name `doIt` stored
			// for `TestFoo.TST.b`.
			if ((TO_TEST == null) || (tstName.equals(TO_TEST)))
			{
				// Find existing test
				int i = lstTests.indexOf(new reportResult(tstName));
				reportResult r = null;
				if (i >= 0)
				{
					r = lstTests.get(i);
				}
				if (r == null)
				{
					// Test failed before conversion
					r = new reportResult(tstName);
					r.component = componentName;
					lstTests.add(r);
				}
				
				
				// Here the script's absolute path is passed as the test argument, not its name.
				args[3] = f.getAbsolutePath();
				
				int iRet = t.init(args);
				if (iRet == 0)
				{
					System.out.println("            > " + (r != null ? r.testName : f.getName()));
					cap.reset();
					capErr.reset();
					System.setOut(cap);
					System.setErr(capErr);
					res = t.run();
					System.setOut(oldPS);
					System.setErr(oldErrPS);
					String sOut = cap.getContents();
					String sErr = capErr.getContents();
					
					// A run fails when it prints anything, writes to stderr, or returns non-zero.
					// Stderr text wins as the message, `Runtime Error` covers a silent non-zero
					// return, and an earlier error on the result is kept.
					if (sOut.length() > 0 || res != 0 || sErr.length() > 0)
					{
						if (sOut.length() == 0 && res != 0)
						{
							sOut = "Runtime Error";
						}
						if (sErr.length() > 0)
						{
							sOut = sErr;
						}
						if (r != null)
						{
							if (r.error.length() == 0)
							{
								r.error = sOut;
							}
						}
						System.out.println(sOut);
					}
					else
					{
						if (r != null)
						{
							r.TUTOK2 = 1;
						}
					}
				}
				else
				{
					System.out.println("ERROR");
				}
			}
		}
		return 1;
	}
	
	/**
	 * Resolves the routine the test exercises and delegates to the target-based overload.
	 * `findTarget` itself throws when it finds no candidate or more than one.
	 */
	private ConversionResult convertTest(final File fTst, final File fTut,
			final Set<String> knownComponents, final int nPass) throws Exception
	{
		String testName = fTst.getName();
		if (testName.endsWith(".b"))
		{
			testName = testName.substring(0, testName.length() - 2);
		}
		List<String> lstTargets = findTarget(fTst, knownComponents);
		
		// Search the most relevant one
		if (lstTargets.size() > 1)
		{
			String simpleTestName = testName;
			if (simpleTestName.startsWith("Test"))
			{
				simpleTestName = simpleTestName.substring(4);
			}
			if (simpleTestName.endsWith(".TST"))
			{
				simpleTestName = simpleTestName.substring(0, simpleTestName.length() - 4);
			}
			simpleTestName = simpleTestName.toLowerCase();
			String s = null;
			
			for (String target : lstTargets)
			{
				// Example: test `TestOrderProcess.TST` reduces to `orderprocess`, and target
				// `ORDER.PROCESS` reduces to `orderprocess`, so they match.
				String simpleTargettestName = target.replace(".", "").toLowerCase();
				
				if (simpleTestName.equals(simpleTargettestName) || simpleTestName.contains(simpleTargettestName))
				{
					s = target;
					break;
				}
			}
			
			if (s == null)
			{
				// Take the first 
				System.out.println("More than one target found ! Taking first one only.");
			}
			else
			{
				lstTargets.clear();
				lstTargets.add(s);
			}
		}
		else if (lstTargets.size() == 0)
		{
			throw new Exception("No target found. Skipping conversion");
		}
		return convertTest(fTst, fTut, lstTargets.get(0), nPass);
	}
	
	private boolean compile(final File f)
	{
		return compile(f, "      ");
	}

	/**
	 * Compiles a file or folder with a `tcompile` loaded from a fresh class loader, capturing
	 * stdout while it runs. Returns true only when a result came back with status 0; compiler
	 * exceptions are printed and give false.
	 */
	private boolean compile(final File f, final String sLevel)
	{
		if (!f.exists())
		{
			return false;
		}
		System.out.print(sLevel + "Compiling " + f.getAbsolutePath() + "... ");
		String[] args = new String[3];
		args[0] = "-cf";
		args[1] = TAFJSystem.getInstance().getProjectName();
		args[2] = f.getAbsolutePath();
		CaptureOut cap = new CaptureOut(new ByteArrayOutputStream());
		PrintStream oldPS = System.out;
		System.setOut(cap);
		
		ICompilationResult csr = null;
		
		try
		{
			ClassLoader cl = getIsolatedClassLoader("");
			tcompile tex =  (tcompile) cl.loadClass("com.fendenor.tafj.compiler.tcompile").newInstance();
			try
			{
				tex.init(args);
				csr = tex.doIt(false);
				System.out.println(cap.getContents());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.setOut(oldPS);
		System.out.println("DONE");

		return (csr != null) && (csr.getStatus() == 0);
	}
	
	/**
	 * Rewrites the test routine line by line into a script. Lines are matched in a trimmed,
	 * single-spaced form, while the output keeps the original indentation. Pass 1 names the file
	 * `<name>.pass1.tut`; any other pass names it `<name>.tut`.
	 */
	private ConversionResult convertTest(final File fTst, final File fTut, final String target, final int nPass) throws Exception
	{
		ConversionResult cr = new ConversionResult();
		cr.target = target;
		List<String> lstStubs = new ArrayList<>();
		for (tUnitTestStub st : EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs())
		{
			if (!lstStubs.contains(st.getName()))
			{
				lstStubs.add(st.getName());
			}
		}
		
		String testName = fTst.getName();
		// Example: `TestFoo.TST.b` gives `TestFoo`, and `Helper.b` gives `Helper`.
		if (testName.endsWith(".TST.b"))
		{
			testName = testName.substring(0, testName.length() - ".TST.b".length());
		}
		else if (testName.endsWith(".b"))
		{
			testName = testName.substring(0, testName.length() - ".b".length());
		}
		if (nPass == 1)
		{
			testName += ".pass1";
		}
		File f = new File(fTut, testName + ".tut");
		
		BufferedReader in = new BufferedReader(new FileReader(fTst));
		String line = null;
		Vector<String> vTut = new Vector<>();
		int iPositionStubs = 0;
		while ((line = in.readLine()) != null)
		{
			// Round-tripping through ISO-8859-1 turns any character that charset cannot hold into
			// `?`.
			line = new String(line.getBytes("ISO-8859-1"), "ISO-8859-1");
			String oLine = line;
			line = line.trim();
			while (line.contains("  "))
			{
				line = line.replace("  ", " "); 
			}
			
			int p = 0;
			// The `SUBROUTINE` line itself is not copied; it is replaced by the `TESTCASE` header,
			// which sets the target and jumps to `setStubs` before the test body.
			if (line.startsWith("SUBROUTINE"))
			{
				vTut.add("TESTCASE " + testName);
				vTut.add("");
				vTut.add("    $INSERT I_COMMON");
				vTut.add("");
				vTut.add("    UTF.setEASYQAMode()");
				vTut.add("    UTF.setTarget(\"" + target + "\")");
				vTut.add("");
				vTut.add("* Setup all stubs recorded when converting test from EASYQA.");
				vTut.add("    GOSUB setStubs");
				vTut.add("");
			}
			else if (line.startsWith("CALL " + target))
			{
				int ind = oLine.indexOf("CALL");
				String sLine = spaces(ind);
				vTut.add("* " + oLine);
				int iStart = line.indexOf("(");
				int iEnd = line.lastIndexOf(")");
				if (iStart > 0)
				{
					String[] sel = cleverSplit(line.substring(iStart + 1, iEnd), ',');
					int i = 1;
					for (String sElement : sel)
					{
						vTut.add(sLine + "UTF.setParam(" + i++ + ", " + sElement.trim() + ")");
					}
				}
				vTut.add(sLine + "UTF.runTest()");
				vTut.add("");
			}
			else if (((p = line.indexOf("= " + target)) > 0) || ((p = line.indexOf("=" + target)) > 0))
			{
				String varName = line.substring(0, p);
				int iIndent = 0;
				while (oLine.charAt(iIndent) == ' ')
				{
					iIndent++;
				}
				String sLine = spaces(iIndent);
				int iStart = line.indexOf("(", p);
				int iEnd = line.lastIndexOf(")");
				String[] sel = cleverSplit(line.substring(iStart + 1, iEnd), ',');
				int i = 1;
				for (String sElement : sel)
				{
					vTut.add(sLine + "UTF.setParam(" + i++ + ", " + sElement.trim() + ")");
				}
				vTut.add("");
				vTut.add(sLine + varName + " = UTF.runTest()");
				vTut.add("");
			}
			else if (line.startsWith("$INSERT I_COMMON"))
			{
				line = "* " + line; // Dropped, the TESTCASE header already inserts I_COMMON
			}
			else if (line.equals("DEFFUN ExpectEQ()"))
			{
				vTut.add("* " + oLine);
			}
			else if (line.equals("DEFFUN ExpectContains()"))
			{
				vTut.add("* " + oLine);
			}
			else if (line.equals("DEFFUN ExpectFalse()"))
			{
				vTut.add("* " + oLine);
			}
			else if (line.equals("DEFFUN ExpectTrue()"))
			{
				vTut.add("* " + oLine);
			}
			else if ((p = line.indexOf("ExpectEQ")) >= 0)
			{
				int iC = line.indexOf('*');
				// A `*` before `ExpectEQ` marks a comment line, which is copied unchanged;
				// otherwise the first two arguments become `assertEquals`.
				if ((iC >= 0) && (iC < p))
				{
					// This is a comment
					vTut.add(oLine);
				}
				else
				{
					// `sel` needs at least two elements; `cleverSplit` keeps nested calls and
					// quoted commas inside one argument.
					String[] sel = cleverSplit(line.substring(line.indexOf("(") + 1, line.lastIndexOf(")")), ',');
					vTut.add("* " + oLine);
					p = 0;
					while (oLine.charAt(p) == ' ')
					{
						p++;
					}
					vTut.add(oLine.substring(0, p) + "UTF.assertEquals(" + sel[0] + ", " + sel[1] + ")");
				}
			}
			else if ((p = line.indexOf("ExpectContains")) >= 0)
			{
				String[] sel = cleverSplit(line.substring(line.indexOf("(") + 1, line.lastIndexOf(")")), ',');
				vTut.add("* " + oLine);
				p = 0;
				while (oLine.charAt(p) == ' ')
				{
					p++;
				}
				vTut.add(oLine.substring(0, p) + "UTF.assertContains(" + sel[0] + ", " + sel[1] + ")");
			}
			else if ((p = line.indexOf("ExpectFalse")) >= 0)
			{
				String[] sel = cleverSplit(line.substring(line.indexOf("(") + 1, line.lastIndexOf(")")), ',');
				vTut.add("* " + oLine);
				p = 0;
				while (oLine.charAt(p) == ' ')
				{
					p++;
				}
				vTut.add(oLine.substring(0, p) + "UTF.assertFalse(" + sel[0] + ")");
			}
			else if ((p = line.indexOf("ExpectTrue")) >= 0)
			{
				String[] sel = cleverSplit(line.substring(line.indexOf("(") + 1, line.lastIndexOf(")")), ',');
				vTut.add("* " + oLine);
				p = 0;
				while (oLine.charAt(p) == ' ')
				{
					p++;
				}
				vTut.add(oLine.substring(0, p) + "UTF.assertTrue(" + sel[0] + ")");
			}
			else if (line.indexOf("CALL JbcMockService.initialise") >= 0)
			{
				// Comment out the mock initialisation
				vTut.add("* " + oLine);
			}
			else if ((p = line.indexOf("CALL JbcMockService.addStub")) >= 0)
			{
				// `CALL JbcMockService.addStub(...)` becomes `STUB = UTF.addEasyQAStub(...)` with
				// the `CALL`'s indentation and the same arguments.
				String sLine = line.replace("CALL JbcMockService.addStub", "STUB = UTF.addEasyQAStub");
				String sIdentation = spaces(oLine.indexOf("CALL"));
				
				vTut.add(sIdentation + sLine);
				vTut.add("* Note : All stubs created with addEasyQAStub are automatically flagged as 'repeatable'");
			}
			else if ((line + " ").startsWith("END "))
			{
				// The stub section goes just before the last line that starts with `END`.
				iPositionStubs = vTut.size();
				vTut.add(oLine);
			}
			else
			{
				// Once stubs exist, a `CALL` to a potential stub or an exception routine is
				// commented out, so the script relies on its recorded stub instead.
				if (EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs().size() > 0)
				{
					for (String sStub : EASYQAConvertedDynamicStubsCreation.INSTANCE.getPotentialStubName())
					{
						if (line.toUpperCase().startsWith("CALL " + sStub.toUpperCase()))
						{
							vTut.add("* Removed call to stub");
							oLine = "* " + oLine;
							break;
						}
					}
					for (String sStub : EASYQAConvertedDynamicStubsCreation.EXCEPTIONS)
					{
						if (line.toUpperCase().startsWith("CALL " + sStub.toUpperCase()))
						{
							vTut.add("* Removed call to stub");
							oLine = "* " + oLine;
							break;
						}
					}
				}
				vTut.add(oLine);
			}
		}
		// With no `END` line, one is appended and the stub section is placed before it.
		if (iPositionStubs == 0)
		{
			vTut.add("END");
			iPositionStubs = vTut.size() - 1;
		}
		
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(f));
		int iLoop = 0;
		for (String sLine : vTut)
		{
			// Example: stub definitions of 15000, 8000 and 5000 characters. The first two go under
			// `setStubs:` (total 23000); before the third, `GOSUB setStubs2`, `RETURN` and a
			// `setStubs2:` label start a new block.
			if (iLoop++ == iPositionStubs)
			{
				bufferedWriter.write("setStubs:");
				bufferedWriter.newLine();
				if (EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs().size() > 0)
				{
					int nAssSize = 0;
					int i = 2;
					for (tUnitTestStub assertion : EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs())
					{
						if (nAssSize > 20000)
						{
							bufferedWriter.write("    GOSUB setStubs" + i);
							bufferedWriter.newLine();
							bufferedWriter.write("RETURN");
							bufferedWriter.newLine();
							
							bufferedWriter.write("setStubs" + i++ + ":");
							bufferedWriter.newLine();
							nAssSize = 0;
						}
						String s = EASYQAConvertedDynamicStubsCreation.INSTANCE.createStubDefinition(assertion);
						nAssSize += s.length();
						bufferedWriter.write(s);
						bufferedWriter.newLine();
					}
				}
				bufferedWriter.write("RETURN");
				bufferedWriter.newLine();
				bufferedWriter.newLine();
			}
			bufferedWriter.write(sLine);
			bufferedWriter.newLine();
		}

		bufferedWriter.flush();
		bufferedWriter.close();
		
		in.close();
		cr.tutFile = f;
		
		return cr;
	}
	/**
	 * Rewrites a pass-2 script after its run recorded more stubs. The stub list is filtered first,
	 * lines are copied up to and including `setStubs:`, and everything after is replaced by the
	 * full stub list, `RETURN` and `END`.
	 */
	private void addRemainingStubs(final File fTut) throws Exception
	{
		EASYQAConvertedDynamicStubsCreation.INSTANCE.filterStubs();
		
		List<String> lstStubs = new ArrayList<>();
		for (tUnitTestStub st : EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs())
		{
			if (!lstStubs.contains(st.getName()))
			{
				lstStubs.add(st.getName());
			}
		}

		BufferedReader in = new BufferedReader(new FileReader(fTut));
		String line = null;
		Vector<String> vTut = new Vector<>();
		while ((line = in.readLine()) != null)
		{
			String oLine = line;
			line = line.trim();
			while (line.contains("  "))
			{
				line = line.replace("  ", " "); 
			}
			if (line.equals("setStubs:"))
			{
				vTut.add(oLine);
				break;
			}
			if (EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs().size() > 0)
			{
				for (String sStub : EASYQAConvertedDynamicStubsCreation.INSTANCE.getPotentialStubName())
				{
					// Lines already commented in pass 2 start with `*`, so this check never
					// comments them a second time.
					if (line.toUpperCase().startsWith("CALL " + sStub.toUpperCase()))
					{
						vTut.add("* Removed call to stub");
						oLine = "* " + oLine;
						break;
					}
				}
				for (String sStub : EASYQAConvertedDynamicStubsCreation.EXCEPTIONS)
				{
					if (line.toUpperCase().startsWith("CALL " + sStub.toUpperCase()))
					{
						vTut.add("* Removed call to stub");
						oLine = "* " + oLine;
						break;
					}
				}
			}
			vTut.add(oLine);
		}
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fTut));
		for (String sLine : vTut)
		{
			bufferedWriter.write(sLine);
			bufferedWriter.newLine();
		}
		if (EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs().size() > 0)
		{
			int nAssSize = 0;
			int i = 2;
			for (tUnitTestStub assertion : EASYQAConvertedDynamicStubsCreation.INSTANCE.getStubs())
			{
				if (nAssSize > 20000)
				{
					bufferedWriter.write("    GOSUB setStubs" + i);
					bufferedWriter.newLine();
					bufferedWriter.write("RETURN");
					bufferedWriter.newLine();
					bufferedWriter.newLine();
					
					bufferedWriter.write("setStubs" + i++ + ":");
					bufferedWriter.newLine();
					nAssSize = 0;
				}
				String s = EASYQAConvertedDynamicStubsCreation.INSTANCE.createStubDefinition(assertion);
				nAssSize += s.length();
				bufferedWriter.write(s);
				bufferedWriter.newLine();
			}
		}
		bufferedWriter.write("RETURN");
		bufferedWriter.newLine();
		bufferedWriter.newLine();
		bufferedWriter.write("END");
		bufferedWriter.newLine();
		
		bufferedWriter.flush();
		bufferedWriter.close();
		
		in.close();
	}

	/**
	 * Example: `A, FUNC(B, C), 'x,y'` gives `A`, `FUNC(B, C)` and `'x,y'`. An empty string gives
	 * no elements, and `A,` gives only `A`. A `<` with no matching `>` keeps every later separator
	 * inside the current element.
	 */
	private static String[] cleverSplit(final String s, final char separator)
	{
		// Splits on the separator, ignoring separators inside quotes, parentheses and angle brackets
		ArrayList<String> elements = new ArrayList<>();
		int start, pos, count;
		start = count = pos = 0;
		char quote = ' ';
		// Index 0 is never used, since depth starts at 1 on the first opening bracket, so at most
		// 99 nested levels fit.
		char[] terminator = new char[100];
		boolean inquote = false;

		char[] input = s.toCharArray();
		for (char c : input)
		{
			if (inquote)
			{
				// ignore everything until the closing quote
				if (c == quote)
					inquote = false;
			}
			else if (c == '"' || c == '\'')
			{
				// opening quote
				inquote = true;
				quote = c;
			}
			// look for the closing bracket
			else if (count > 0 && c == terminator[count])
			{
				count--;
			}
			// look for the opening brackets
			else if (c == '(')
			{
				terminator[++count] = ')';
			}
			else if (c == '<')
			{
				terminator[++count] = '>';
			}
			// process the separator if we aren't inside brackets
			else if (count == 0 && c == separator)
			{
				elements.add(new String(input, start, pos - start).trim());
				start = pos + 1;
			}
			pos += 1;
		}
		if (start < input.length)
			elements.add(new String(input, start, input.length - start)
					.trim());
		return elements.toArray(new String[0]);
	}
	
	private String spaces(final int n)
	{
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++)
		{
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * Collects the distinct names after `CALL` or `DEFFUN` that are known source routines. Mock,
	 * `Expect` and `TestHelper` calls are ignored. Example: `CALL ORDER.PROCESS(A)` yields
	 * `ORDER.PROCESS`. Throws `No target found` or `Multiple target found` unless exactly one name
	 * remains.
	 */
	private List<String> findTarget(final File fTest, final Set<String> knownComponents) throws Exception
	{
		List<String> ret = new ArrayList<>();
		
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(fTest));
			String line = null;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.startsWith("CALL ") || line.startsWith("DEFFUN "))
				{
					line = line.substring(line.indexOf(' ')).trim();
					if (line.startsWith("JbcMockService.") ||
						line.startsWith("Expect") ||
						line.startsWith("TestHelper."))
					{
						continue;
					}
					
					// The name ends at `(` or, failing that, at `;`. If neither appears after the
					// first character, the whole remainder is compared.
					int i = line.indexOf('(');
					if (i < 0)
					{
						i = line.indexOf(';');
					}
					if (i > 0)
					{
						line = line.substring(0, i).trim();
					}
					
					// Search if this is a known components
					if (knownComponents.contains(line))
					{
						if (!ret.contains(line))
						{
							ret.add(line);
						}
					}
				}
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
		if (ret.size() > 1)
		{
			System.out.println(fTest.getName() + " : ");
			System.out.println("Multiple target found : ");
			for (String s : ret)
			{
				System.out.println(s);
			}
    		throw new Exception("Multiple target found");
		}
		else if (ret.size() == 0)
		{
			System.out.println(fTest.getName() + " : ");
			throw new Exception("No target found");
		}
		return ret;
	}
	
	/**
	 * Deletes everything inside the folder but keeps the folder itself; a missing folder is a
	 * no-op.
	 */
	private static void clearDirContents(final File dir)
	{
		if (!dir.exists())
		{
			return;
		}
		File[] files = dir.listFiles();
		for (File f : files)
		{
			deleteFileOrDir(f);
		}
	}

	/**
	 * Deletes depth-first. The folder delete is attempted after each child, so the attempt
	 * following the last child is the one that removes it.
	 */
	private static void deleteFileOrDir(final File f)
	{
		if (!f.exists())
		{
			return;
		}
		if (f.isFile())
		{
			f.delete();
		}
		else
		{
			if (f.listFiles().length == 0)
			{
				f.delete();
			}
			else
			{
				File[] files = f.listFiles();
				for (File fc : files)
				{
					deleteFileOrDir(fc);
					f.delete();
				}
			}
		}
	}

	
	/**
	 * Builds the classes folder, the three core jars under `<home>/lib`, the BASIC jar under
	 * `<home>/ext`, and finally `mdlCp`, joined by the OS path separator.
	 */
	private String generateClasspath(final String mdlCp) {

		File f = new File(
				TAFJSystem.getInstance()
						.getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));

		String home = TAFJSystem.getInstance().getHome().getAbsolutePath().replace('\\', '/');
		if (!home.endsWith("/")) {
			home = home + "/";
		}

		StringBuffer ret = new StringBuffer();
		ret.append(f.getAbsolutePath())
			.append(ConstantsOS.PATH_SEP)
			.append(home)
			.append(ConstantsOS.FILE_SEP)
			.append("lib")
			.append(ConstantsOS.FILE_SEP)
			.append("TAFJCore.jar")
			.append(ConstantsOS.PATH_SEP)
				.append(home)
				.append(ConstantsOS.FILE_SEP)
				.append("lib")
				.append(ConstantsOS.FILE_SEP)
				.append("TAFJCommon.jar")
				.append(ConstantsOS.PATH_SEP)
					.append(home)
					.append(ConstantsOS.FILE_SEP)
					.append("lib")
					.append(ConstantsOS.FILE_SEP)
					.append("TAFJCompiler.jar")
					.append(ConstantsOS.PATH_SEP)
							.append(home)
							.append(ConstantsOS.FILE_SEP)
							.append("ext")
							.append(ConstantsOS.FILE_SEP)
							.append("TAFJBASIC.jar")
							.append(ConstantsOS.PATH_SEP)
								.append(mdlCp);

		return ret.toString();
	}
	/**
	 * One URL per classpath entry. `String.split` drops the trailing empty entry an empty `mdlCp`
	 * leaves. The override only calls `super`, so normal parent-first delegation applies.
	 */
	private URLClassLoader getIsolatedClassLoader(final String mdlCp) {
		String st = generateClasspath(mdlCp);
		String[] ent = st.split(ConstantsOS.PATH_SEP);

		URL[] urls = new URL[ent.length];
		for (int i = 0; i < urls.length; i++) {
			try {
				File f = new File(ent[i]);

				urls[i] = f.toURL();
			} catch (MalformedURLException mue) {
			}
		}

		URLClassLoader ret = new URLClassLoader(urls) {
			@Override
			public Class<?> loadClass(String name) throws ClassNotFoundException {
				return super.loadClass(name);
			}
		};

		return ret;
	}
	
	/**
	 * `PrintStream` that collects into a byte buffer. `getContents` decodes the bytes with the
	 * platform default charset, and `reset` empties the buffer between runs.
	 */
	class CaptureOut extends PrintStream
	{
		final ByteArrayOutputStream baos; 
		public CaptureOut(ByteArrayOutputStream baos)
		{
			super(baos);
			this.baos = baos;
		}
		
		public String getContents() 
		{
			try
			{
				baos.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return new String(baos.toByteArray());
		}
		
		public void reset()
		{
			baos.reset();
		}
	}
	
	/**
	 * Per-test outcome, each flag 0 or 1. TSTOK: the original test passed. CONVOK: a converted
	 * script compiled. TUTOK1: the pass-2 script ran silently. TUTOK2: the final run was clean.
	 */
	class reportResult
	{
		int TSTOK = 0;
		int CONVOK = 0;
		int TUTOK1 = 0;
		int TUTOK2 = 0;
		String error = "";
		String component = "";
		final String testName; 

		private reportResult(final String testName)
		{
			this.testName = testName;
		}
		
		@Override
		public boolean equals(final Object oTest)
		{
			// Compares this test name with the other object's `toString`, so a plain `String` of
			// the same name also counts as equal.
			return (testName.equals(oTest.toString()));
		}
		
		@Override
		public String toString()
		{
			return testName;
		}
	}

	/**
	 * Returns the name from the first `SUBROUTINE` or `FUNCTION` line, e.g. `SUBROUTINE
	 * ORDER.STUB(A, B)` gives `ORDER.STUB`. Returns null if there is no such line or the file
	 * cannot be read.
	 */
	private String getRoutineName(final File f) {
		String routineName = null;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
			String line = null;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				int i = 0;
				int len = 0;
				if (line.startsWith("SUBROUTINE")) {
					len = "SUBROUTINE".length();
					line = line.substring(len);
				} else if (line.startsWith("FUNCTION")) {
					len = "FUNCTION".length();
					line = line.substring(len);
				} else {
					continue;
				}
				i = line.indexOf('(');
				if (i > 0) {
					// Subroutine parameters
					line = line.substring(0, i);
				}
				routineName = line.trim();
				break;
			}
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}

		return routineName;
	}
	
	class ZipHelper {

		/**
		 * Entries are prefixed with the zipped folder's own name: zipping `.../ComponentTests`
		 * holding `a.tut` and `sub/b.tut` gives `ComponentTests/a.tut` and
		 * `ComponentTests/sub/b.tut`.
		 */
		public void zipDir(String dir2zip, String zipDirName) throws IOException {
			FileOutputStream fos = null;
			ZipOutputStream zos = null;
			
			try {
				fos = new FileOutputStream(zipDirName);
				zos = new ZipOutputStream(fos);

				addFolderToZip("", dir2zip, zos);
				
				zos.close();
				fos.close();
			} catch (IOException e) {
				throw e;
			}
		}
		
		private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException {
			File folder = new File(srcFolder);

			// An empty folder is stored as a directory entry ending in `/`, e.g.
			// `ComponentTests/sub/`.
			if (folder.list().length == 0) {
				addFileToZip(path, srcFolder, zip, true);
			} else {
				for (String fileName : folder.list()) {
					if (path.equals("")) {
						addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip, false);
					} else {
						addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip, false);
					}
				}
			}
		}
		
		private void addFileToZip(String path, String srcFile, ZipOutputStream zip, boolean flag) throws IOException {

			File folder = new File(srcFile);
			if (flag == true) {
				zip.putNextEntry(new ZipEntry(path + "/" + folder.getName() + "/"));
			} else {
				if (folder.isDirectory()) {
					addFolderToZip(path, srcFile, zip);
				} else {
					byte[] buf = new byte[1024];
					int len;
					FileInputStream in = new FileInputStream(srcFile);
					zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
					while ((len = in.read(buf)) > 0) 
					{
						zip.write(buf, 0, len);
					}
					in.close();
				}
			}
		}
	}
}
