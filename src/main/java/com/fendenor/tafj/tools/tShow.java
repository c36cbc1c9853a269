/*
 * Reports, for each configured project, where named routines, components or Java classes come from
 * and how they were built, or lists classes found in more than one jar of the precompile
 * directories. The constructor turns command-line options into a list of names and a check mode.
 * showInfo then re-initialises TAFJSystem once per project and calls lookFortShow, which resolves
 * each name to a class, loads it and reads its metadata by reflection. The METHOD mode can start a
 * nested quiet run for a BASIC implementation, and tenant routines make lookFortShow call itself.
 * The -d option instead runs the duplicate scan and prints its result.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsTTY;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.component.ComponentRawParser;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

import org.jboss.tattletale.analyzers.ArchiveScanner;

/**
 * Option state is set only by the constructor and read by lookFortShow; projects is also filled by
 * showInfo when no -cf was given.
 */
public class tShow {

	/**
	 * Every argument that is not a recognised option, in the order given; each one is looked up in
	 * every project.
	 */
	private final List<String> params;
	/**
	 * Project names from -cf, without a ".properties" suffix; if none were given, showInfo fills
	 * this with all known projects, and a later call on the same object reuses that list.
	 */
	private final List<String> projects;

	private boolean checkDuplicates = false;
	/**
	 * If several of -m, -record and -j are given, the last one wins; with none of them, names are
	 * treated as BASIC routines. When -d is set, checkType is ignored.
	 */
	private CHECK_TYPE checkType = CHECK_TYPE.JBC;
	
	private boolean verbose =  false;
	
	/*
	 * Messages used in the output to tell if the routine was found or not.
	 * On Windows plain text is used instead of the TTY sequences.
	 */
	final String msgFound = ConstantsOS.isWindows ? "[ FOUND  ]" : ConstantsTTY.TTY_FOUND;
	final String msgWarn = ConstantsOS.isWindows ? "[ WARNING ]" : ConstantsTTY.TTY_WARN;
	final String msgMissing = ConstantsOS.isWindows ? "[ MISSING ]" : ConstantsTTY.TTY_MISSING;
	final String msgFake = ConstantsOS.isWindows ? "[ ERRORS ]" : ConstantsTTY.TTY_FAKE;

	/**
	 * JBC resolves a BASIC routine name, METHOD a MODULE.COMPONENT.Method, JAVA a fully qualified
	 * class name, and RECORD a record name.
	 */
	private enum CHECK_TYPE {
		JBC, METHOD, JAVA, RECORD;
	}
	
	/**
	 * TAFJSystem is initialised with no arguments before anything else runs, so findHome and the
	 * project list can be read before the per-project re-initialisation in showInfo.
	 */
	public static void main(String args[]) {
		TAFJSystem.init(null, "RUNTIME");
		new tShow(args).showInfo();
	}

	public tShow(String[] args) {
		params = new ArrayList<>();
		projects = new ArrayList<>();


		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// -cf takes the next argument as a project, e.g. "dev.properties" becomes "dev"
				// and "dev" stays "dev".
				if (args[i].equals("-cf")) {
					i++;
					if (args[i].endsWith(".properties")) {
						projects.add(args[i].substring(0, args[i].indexOf(".properties")));
					} else {
						projects.add(args[i]);
					}

				} else if (args[i].equals("-d")) {
					checkDuplicates = true;
				} else if (args[i].equals("-m")) {
					checkType = CHECK_TYPE.METHOD;
				} else if (args[i].equals("-record")) {
					checkType = CHECK_TYPE.RECORD;
				} else if (args[i].equals("-j")) {
					checkType = CHECK_TYPE.JAVA;
				} else if (args[i].equals("-verbose")) {
					verbose = true;
				} else {
					params.add(args[i]);
				}
			}
		}
	}

	public void showInfo() {
		showInfo(false);
	}
	
	/**
	 * When quiet is true, the home line, the project header and the FOUND/ERRORS status line are
	 * not printed; the nested run in METHOD mode uses this to print only the routine details.
	 */
	public void showInfo(boolean quiet) {

		String home = TAFJSystem.findHome().getAbsolutePath();
		if (!quiet) {
			System.out.println("Home : '" + home + "'");
		}
		// Filling the field here means that projects stays filled for later calls on this
		// instance.
		if (projects.size() == 0) {
			projects.addAll(TAFJSystem.getTAFJProjects());
		}

		for (String project : projects) {
			if (!quiet) {
				System.out.println();
				System.out.print("- Project : '" + project + "'");
			}

			String args[] = { "-cf", project };

			// Properties are cleared before init, so each project starts with only its own
			// settings; lookFortShow then reads the package and classes from that freshly
			// initialised instance.
			TAFJSystem.getInstance().cleanSystemProperties(true);	// clean TAFJ parameters
			TAFJSystem.init(args, "RUNTIME");
			lookFortShow(project, quiet, TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24"));

			System.out.println();
			System.out.println();
			System.out.println();

		}

		System.out.println();

	}
	
	 /**Look for classes present in more than one jar of the precompile directories.
     * @return the jar locations of each duplicated class
     */
    public Map<String, List<String>> getDuplicatedClass(){
    	// Gives an empty map when the precompile property is not set.
    	Map<String, List<String>> duplicates = new HashMap<>();
    	
		String paths = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile", null);
		if (paths != null) {
			// Entries are split on the platform path separator (":" on Unix, ";" on Windows); a
			// single entry takes the simpler single-path scan.
			String[] multiplePaths = paths.split(File.pathSeparator) ;
			if (multiplePaths.length == 1) // Build a simple map to process the path with only one entry
				duplicates = doSimplePathProcessing(multiplePaths[0]);
			else
				duplicates = doComplexPathProcessing(multiplePaths); 
		} 
		return duplicates;
	}

	/**
	 * pkg is the Java package that routine class names are built in; the tenant branch calls this
	 * method again with a package derived from the tenant name.
	 */
	private void lookFortShow(String projectName, boolean quiet,String pkg) {

		String className;
		Class routine;
		Object routineInstance;
		int j;

		String jbcLocation;
		String jbcPackage;
		String jbcImport;
		String javaClassLocation;
		String requestDateBuild;
		String requestTimestamp;
		String requestCompiledThe;
		String requestCompiledBy;
		String requestCompilerType;
		boolean routineMissing;
		boolean routineFake;
		boolean isTenant;
		String additionalInfo;
		String replacement;

		boolean found;

		// Duplicate mode ignores params and the check type.
		if (checkDuplicates) {
			formatDuplicatedClass(getDuplicatedClass());			
		} else {
			for (String crt : params) {
				switch (checkType) {
				case JAVA:
					// No change before, use java class name
					className = crt;
					break;
				case JBC:
					// The routine name with ".cl" appended is converted into a class name inside
					// the project package.
					className = pkg + "." + BasicConvert.convertName(crt + ".cl");
					break;
				case METHOD:
					try {
						// compute the component name
						int p = crt.lastIndexOf('.');
						if (p < 0)
							throw new Exception("the parameter must be a well formed <MODULE>.<COMPONENT>.<Method>");
						String componentName = crt.substring(0, p);
						String methodName = crt.substring(p + 1);

						// get the definition for this component.
						String method = "component." + componentName;
						// The component's definition class is named like a routine called
						// "component.<component>".
						className = pkg + "." + BasicConvert.convertName(method + ".cl");
						routine = TAFJSystem.getInstance().loadClass(className);

						if (routine != null) {
							Method[] methods = routine.getDeclaredMethods();
							found = false;
							// Only the first declared method whose name matches is examined,
							// because the break below leaves the loop after it.
							for (Method mth : methods) {
								if (methodName.equals(mth.getName())) {
									found = true;
									ComponentMethodDefinition d = ComponentRawParser.INSTANCE
											.getComponentDefinition(TAFJSystem.getInstance().getClassLoader(),
													componentName, true)
											.get(methodName);
									// With no parser definition for the method, the exception
									// sends its message to the catch, so FOUND is not printed.
									if (d == null) {
										System.out.println("Class successfully loaded : '" + className + ".class'");
										throw new Exception(
												"Failed to get additional informations. Component cannot be introspected");
									} else {
										String type = d.getReturnType();
										if (type != null && type.length() > 0) {
											type = " : " + type;
										}
										System.out.println(msgFound);
										System.out.println(
												"            jBC signature : " + d.getSignature() + (type != null ? " -> " + type : ""));
										System.out.println("         Definition class : '" + className + ".class'");
										String impl = d.getJBC();
										j = 0;
										// An implementation marked "{java}" names a Java class,
										// e.g. "{java}com.x.Impl" gives "com.x.Impl"; any other
										// value is taken as a BASIC routine name.
										if (impl.startsWith("{java}")) {
											j = 1;
											String jclassName = impl.substring("{java}".length());
											System.out.println("      java implementation : " + jclassName);
											Class clazz = TAFJSystem.getInstance().loadClass(jclassName);
											if (clazz != null) {
												Method[] implMethods = clazz.getDeclaredMethods();
												int k = 0;
												// Every overload with the method's name is listed
												// and numbered, and each one has its parameter count
												// compared with the definition.
												for (Method implMethod : implMethods) {
													if (methodName.equals(implMethod.getName())) {
														k++;
														System.out.println(
																"      java implementation found. (" + k + ")");
														System.out.println("          java parameters : ");
														for (Parameter p2 : implMethod.getParameters()) {
															System.out.println("          - " + p2.getName() + " : "
																	+ p2.getType());
														}
														if (implMethod.getParameters().length != d.getNbArgs()) {
															System.out.println(
																	"               " + msgWarn + " : Parameter count not matching.");
														}
													}
												}
											} else {
												System.out.println(
														"                " + msgMissing + " : failed to load '" + jclassName + "'");
												throw new Exception("Failed to load java implementation.");
											}
										} else {
											System.out.println("       jBC implementation : " + impl);
											// The nested run uses the same project and only the
											// BASIC name, in quiet JBC mode; its showInfo cleans
											// and re-initialises TAFJSystem for that project
											// again.
											String args2[] = { "-cf", projectName, impl };
											new tShow(args2).showInfo(true);
										}
										break;
									}
								}
							}
							if (!found) {
								System.out.println(
										msgMissing + " : Component found, but method '" + methodName + "' do not exists");
							}

						} else {
							System.out.println(
									msgMissing + " : Cannot load component '" + componentName + "' (" + className + ")");
						}

					} catch (Exception e) {
						System.out.println("          " + e.getMessage());
					}
					// METHOD mode does all its own printing, so continue skips the shared routine
					// and class code below.
					continue;
				case RECORD:
					// The record class name is built from the record name in lower case as the
					// package and the name as given plus "Record", e.g. "CUSTOMER" gives
					// "com.fendenor.t24.api.records.customer.CUSTOMERRecord".
					className = "com.fendenor.t24.api.records." + crt.toLowerCase() + "." + crt + "Record";
					break;
				default:
					continue;
				}
				
				// Only JBC mode reaches this branch; JAVA and RECORD go to the class mode below.
				if (checkType==CHECK_TYPE.JBC) {
					try {
						routine = TAFJSystem.getInstance().loadClass(className);
						if (routine != null) {
							// get ONLY public methods
							routineInstance = routine.newInstance();
							jbcLocation = (String) routine.getMethod("getPathFileNameBasic", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);

							try {
								jbcPackage = (String) routine.getMethod("getPackageBasic", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);
							} catch (Exception e) {
								jbcPackage = "";
							}

							try {
								jbcImport = (String) routine.getMethod("getImportBasic", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);
							} catch (Exception e) {
								jbcImport = "";
							}

							javaClassLocation = (String) routine.getMethod("getClassLocation", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);

							String s = (String) routine.getMethod("getCompileInfo", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);

							try {
								requestDateBuild = (String) routine.getMethod("getVersion", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);

							} catch (Exception e) {
								requestDateBuild = "< R13GA";
							}

							routineMissing = (boolean) routine.getMethod("isMissing", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);
							routineFake = (boolean) routine.getMethod("isFake", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);

							try {
								isTenant = (boolean) routine.getMethod("isTenant", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);
							} catch (Exception e) {
								isTenant = false;
							}

							try {
								additionalInfo = "false";
								replacement = (String) routine.getMethod("getReplacementInfo", (Class<?>[]) null).invoke(routineInstance, (Object[]) null);
							} catch (Exception e) {
								replacement = "false";
							}

							// compile info: timestamp, compile date, host, grammar (tab separated)
							StringTokenizer infos = new java.util.StringTokenizer(s, "\t");

							// The compile info must hold at least four tab-separated fields; with
							// fewer, nextToken throws and the routine is reported with the warning
							// below.
							requestTimestamp = infos.nextToken();
							requestCompiledThe = infos.nextToken();
							requestCompiledBy = infos.nextToken();
							requestCompilerType = infos.nextToken();
							// A missing routine has no BASIC source, so only its Java class is
							// shown; FOUND or ERRORS is printed only when not quiet.
							if (routineMissing) {
								System.out.println("  " + msgMissing);
								System.out.println("             BASIC source : N/A");
								System.out.println("               JAVA class : '" + javaClassLocation + "'");
								System.out.println("\tMissing routine, the basic code doesn't exist !");
							} else {
								if (!quiet) {
									if (routineFake) {
										System.out.println("  " + msgFake);
									} else {
										System.out.println("  " + msgFound);
									}
								}
								System.out.println("             BASIC source : '" + jbcLocation + "'");
								System.out.println("            BASIC package : '" + jbcPackage + "'");
								System.out.println("          BASIC Import(s) : '" + jbcImport + "'");
								System.out.println("             JAVA package : '" + pkg + "'");
								System.out.println("               JAVA class : '" + javaClassLocation + "'");
								if (routineFake) {
									System.out.println("\t\tBasic routine code with errors !");
								}
							}
							System.out.println("             Compiled the : " + requestCompiledThe);
							System.out.println("                       on : " + requestCompiledBy);
							System.out.println("       Compiled with TAFJ : " + requestDateBuild);
							System.out.println("                Timestamp : " + requestTimestamp); 
							System.out.println("                  Grammar : " + requestCompilerType);
							System.out.println("Include Basic Replacement : " + replacement);

							String[] multiTenantList = TAFJSystem.getInstance().getMultiTenantList();
							// A tenant routine on a system with no tenant list gets an extra note
							// on its output line.
							if (multiTenantList == null  &&  isTenant) {
								System.out.println("       Is a Tenant caller : " + isTenant + " > The system is not a MultiTenant and/or no Tenant is set!");
							} else {
								System.out.println("       Is a Tenant caller : " + isTenant);
							}
							System.out.println();

							// Dependencies are checked only for routines that are not tenant
							// callers; a tenant caller is looked up again under each tenant's
							// package.
							if(!isTenant) {
								System.out.println("Checking dependencies ...");
								tCheckDependencies checkDeps = new tCheckDependencies();
								checkDeps.checkDependencies(routine, verbose);
								System.out.println("Check completed");
	
								System.out.println();
							} else {
								if (multiTenantList != null) {
									for (String tenant : multiTenantList) {
										System.out.print("- Project : '" + projectName + "' > Tenant : '" + tenant + "'");
										// The recursive call runs the whole params loop again, so
										// every requested name is looked up once more for each
										// tenant.
										lookFortShow(projectName, quiet, "com.fendenor." + tenant);
									}
								}
							}
						} else {
							System.out.println("  " + msgMissing);
							System.out.println("          No such routine : '" + crt + "' (" + className + ".class)");

						}
					} catch (Exception e) {
						// Any exception from loading, instantiation or the required reflective
						// calls ends up here, including a failure in the dependency check.
						System.out.println("  " + msgWarn);
						System.out.println("          Class found but failed to get informations for '" + crt + "' (" + className + ".class)");
					}
				} else {
					// Class mode
					try {
						System.out.println("      class      : " + className);
						// Class mode, used by JAVA and RECORD: the name is loaded as given, or as
						// built for a record.
						Class clazz = TAFJSystem.getInstance().loadClass(className);
						if (clazz != null) {
							if (checkType!=CHECK_TYPE.RECORD) {
								/*
								 * Class timestamp
								 */
								String name = className; 
								// getResource with a bare name resolves inside the class's own
								// package, e.g. "a.b.Impl" is looked up as "Impl.class".
								int p = name.lastIndexOf('.');
								if (p > 0) name = name.substring(p+1);

								URL u = clazz.getResource(name + ".class");
								
								long lastModified = 0;
								JarFile jarFile = null;
								try {
									// A "file" URL uses the file's modification time; a "jar" URL
									// uses the time of the entry inside the jar. A null URL or an
									// unreadable jar lands in the catch and leaves 0.
									if ("file".equals(u.getProtocol())) {
										lastModified = new File(u.getFile()).lastModified();
									} else if ("jar".equals(u.getProtocol())) {
											// For "jar:file:/x/a.jar!/com/A.class", getFile gives
											// "file:/x/a.jar!/com/A.class"; the entry becomes
											// "com/A.class" and the jar path "/x/a.jar".
											String pathToJar = new File(u.getFile()).toString();
											int inJarIdx = pathToJar.indexOf('!');
											if (inJarIdx > 0) {
												String inJarPath = pathToJar.substring(inJarIdx+1);
												if (inJarPath.startsWith("/")) {
													inJarPath = inJarPath.substring(1);
												}
												
												String pathUrl = pathToJar.substring(0, inJarIdx );
												URL url = new URL(pathUrl);												
												File jar = new File(url.getFile());
												jarFile = new JarFile(jar);
												
												lastModified = jarFile.getJarEntry(inJarPath).getLastModifiedTime().toMillis();
											}
									}
								} catch (Exception e) {
									// no such file, do not crash, just use 0 as result for lastModified timestamp
								} finally {
									if (jarFile != null ) jarFile.close();
								}
								
								// A timestamp of 0 is printed as N/A.
								if (lastModified > 0) {
									SimpleDateFormat dateOrigin = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
									System.out.println("      class timestamp\t" + dateOrigin.format(new Date(lastModified)));
								} else {
									System.out.println("      class timestamp\tN/A");
								}

								

								Class uc = clazz.getSuperclass();
								if (uc != null) {
									System.out.println("      superclass     : " + uc.getName());

									try {
										// The superclass methods are invoked with a null receiver,
										// so they must be static. If getVersion fails, a single
										// N/A line is printed; if a later lookup fails, the rest
										// of the superclass details are skipped without output.
										Method m = uc.getDeclaredMethod("getVersion", (Class<?>[]) null);
										Object compilerVersion = m.invoke(null, (Object[]) null);
										System.out.println("          superClass TAFJ compiler version : " + compilerVersion.toString());
										try {
											Method md = uc.getDeclaredMethod("getBuildDate", (Class<?>[]) null);
											Object generatingDate = md.invoke(null, (Object[]) null);
											
											System.out.println("          superClass build date            : " + generatingDate.toString());

											Method mc = uc.getDeclaredMethod("getComponentVersion", (Class<?>[]) null);
											Object componentVersion2 = mc.invoke(null, (Object[]) null);
											System.out.println("          superClass component version     : " + componentVersion2.toString());

											String uname = uc.getName(); 
											int u2 = uname.lastIndexOf('.');
											if (u2 > 0) uname = uname.substring(u2+1);

											URL ureference = uc.getResource(uname + ".class");
											if (ureference != null) {
												System.out.println("          superClass location              : " + ureference.getFile());
											} else {
												System.out.println("          superClass location              : N/A");
											}

										} catch (Exception e1) {
											;	// SKIP this part if property do not exists
										}
									} catch (Exception e) {
										System.out.println("          superClass Info : N/A");
									}

								} else {
									System.out.println("      superclass     : None");
								}
							} else { // Record compilation

								// A record class must have a static getBuildVersion; if it does
								// not, the exception's message is printed by the catch at the end
								// of class mode.
								Method m = clazz.getDeclaredMethod("getBuildVersion", (Class<?>[]) null);
								Object generatingJava = m.invoke(null, (Object[]) null);

								System.out.println("      TAFJ compiler version\t" + generatingJava.toString());

								try {
									Method md = clazz.getDeclaredMethod("getBuildDate", (Class<?>[]) null);
									Object generatingDate = md.invoke(null, (Object[]) null);
									System.out.println("      Build date\t" + generatingDate.toString());
								} catch (Exception e1) {
									;	// SKIP this part if property do not exists
								}
							}

							// Location
							System.out.println();
							String name = clazz.getName(); 
							int p = name.lastIndexOf('.');
							if (p > 0) name = name.substring(p+1);

							// The location is printed for both JAVA and RECORD classes, using the
							// same package-relative lookup as above.
							URL u = clazz.getResource(name + ".class");
							if (u != null) {
								System.out.println("      class location : " + u.getFile());
							} else {
								System.out.println("      class location : N/A");
							}

							/**
							 * methods
							 */

							Method[] methods = clazz.getDeclaredMethods();
							j = 0;
							for (Method mth : methods) {
								System.out.println("      Method : " + mth.getName());
								System.out.println("          returns         : "
										+ (mth.getReturnType() != null ? mth.getReturnType().getName() : "nothing"));
								System.out.println("          java parameters : ");
								for (Parameter p2 : mth.getParameters()) {
									System.out.println("          - " + p2.getName() + " : " + p2.getType());
								}

							}

						} else {
							System.out.println("                <b>MISSING</b> : failed to load '" + className + "'");
							// The exception carries the message that the catch below prints.
							throw new Exception("Failed to load java implementation.");
						}
					} catch (Exception e) {
						System.out.println("          " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Runs the same superclass lookups as the printing code in class mode, but adds tab-separated
	 * label and value lines to usefulInfo. A failure in getVersion adds one N/A line; a failure
	 * after it stops the list without adding anything.
	 */
	private void getSuperClassInfo(Class<?> uc, List<String> usefulInfo) {
		try {
			Method m = uc.getDeclaredMethod("getVersion", (Class<?>[]) null);
			Object compilerVersion = m.invoke(null, (Object[]) null);
			usefulInfo.add("superClass TAFJ compiler version\t" + compilerVersion.toString());
			
			try {
				Method md = uc.getDeclaredMethod("getBuildDate", (Class<?>[]) null);
				Object generatingDate = md.invoke(null, (Object[]) null);
				usefulInfo.add("superClass build date\t" + generatingDate.toString());
				
				Method mc = uc.getDeclaredMethod("getComponentVersion", (Class<?>[]) null);
				Object componentVersion2 = mc.invoke(null, (Object[]) null);
				usefulInfo.add("superClass component version\t" + componentVersion2.toString());

			} catch (Exception e1) {
				;	// SKIP this part if property do not exists
			}
			
		} catch (Exception e) {
			usefulInfo.add("superClass Info\tN/A");
		}
	}
	/**
	 * Every "*.jar" under the path is scanned into one map from class name to the set of locations
	 * where it appears. A class is kept only if it has more than one location.
	 */
	private Map<String, List<String>> doSimplePathProcessing(String path) {
		Map<String, SortedSet<String>> classMap = new HashMap<String, SortedSet<String>>();
    	Map<String, List<String>> result = new HashMap<String, List<String>>();
    	
    	// Get ALL the jars in the path
		List<Path> allJars = Util.getPathMathingPattern(Paths.get(path), "*.jar");
		// Get All the class files in the path
		for (Path jar : allJars) {
			ArchiveScanner.scan(jar.toFile(), classMap, null, null);
		}
		StringBuilder pathBuilder = new StringBuilder();
		for (String className : classMap.keySet()) {
			Set<String> locations = classMap.get(className);
			if (locations.size() > 1) {
				// A duplicate has been found
				String[] locs = locations.toArray(new String[locations.size()]);
				// Each location is prefixed with the path and the separator, e.g. path "/pre" and
				// "a.jar" give "/pre/a.jar"; the builder is cleared after each entry so it can be
				// reused.
				for (int j = 0; j < locs.length; j++) {					
					pathBuilder.append(path);
					pathBuilder.append(File.separator);
					pathBuilder.append(locs[j]);
					locs[j] = pathBuilder.toString();
					pathBuilder.delete(0, pathBuilder.length());
				}
				// Account for this exceptional condition in the result
				result.put(className, Arrays.asList(locs));
			}
		}
    	return result;
    }

	/**
	 * Each path is scanned into its own class map, keyed by path, so that a class found once in
	 * each of two paths still counts as duplicated.
	 */
	private Map<String, List<String>> doComplexPathProcessing(String[] multiplePaths) {
    	/*
    	 Once we get here we had one or more paths.
    	 Each of the paths is processed one at a time and the presence of duplicates 
    	 noted in a map
    	 */
		Map<String, Map<String, SortedSet<String>>> dupClassesMap  = new HashMap<String, Map<String, SortedSet<String>>>();
			
		for (int i = 0; i < multiplePaths.length; i++) {
			
			// Get ALL the jars in the path
			List<Path> allJars = Util.getPathMathingPattern(Paths.get(multiplePaths[i]), "*.jar");
			// Get All the class files in the path
			Map<String, SortedSet<String>> classMap = new HashMap<String, SortedSet<String>>();				
			for (Path jar : allJars) {
				ArchiveScanner.scan(jar.toFile(), classMap, null, null);
			}
			dupClassesMap.put(multiplePaths[i], classMap);							
		}
		// Now Find the duplicates
		Map<String, List<String>> duplicates = new HashMap<String, List<String>>();
		StringBuilder pathBuilder = new StringBuilder();
		for (int i = 0; i < multiplePaths.length; i++) {
			String path = multiplePaths[i];
			Map <String, SortedSet<String>> classes = dupClassesMap.get(path);
			for (Iterator iterator = classes.keySet().iterator(); iterator.hasNext();) {
				String className = (String) iterator.next();
				Set<String> locations = classes.get(className);
				// A class is dropped only when it has a single location in this path and is absent
				// from every other path's map. Because such a class is in no other map, removing
				// it never changes a later foundInOtherDuplicates lookup.
				if (locations.size() == 1 && !foundInOtherDuplicates(dupClassesMap, multiplePaths, path, className)) {
					// The class was seen in only one jar and in no other path
					iterator.remove();
					continue;
				}
				String[] locs = locations.toArray(new String[locations.size()]);
				for (int j = 0; j < locs.length; j++) {					
					pathBuilder.append(path);
					pathBuilder.append(File.separator);
					pathBuilder.append(locs[j]);
					locs[j] = pathBuilder.toString();
					pathBuilder.delete(0, pathBuilder.length());
				}
				// Locations from different paths for the same class are appended, e.g. X in "A"
				// (a.jar) then "B" (b.jar) gives ["A/a.jar", "B/b.jar"]. A new ArrayList is built
				// because the list from Arrays.asList has a fixed size.
				if (duplicates.get(className) == null) {
					// Account for this exceptional condition in the result
					duplicates.put(className, Arrays.asList(locs));
				} else {
					List<String> newEntries = new ArrayList<>();
					List<String> presentEntries = duplicates.get(className);
					newEntries.addAll(presentEntries);
					newEntries.addAll(Arrays.asList(locs));
					duplicates.put(className, newEntries);
				}
			}			
		}
    	return duplicates;
	}
 
	/**
	 * Checks whether className is a key in the class map of any path other than path; entries
	 * equal to path are skipped, and the search stops at the first hit.
	 */
	private boolean foundInOtherDuplicates(Map<String,Map<String,SortedSet<String>>> dupClassesMap, String[] multiplePaths, String path, String className) {
		boolean found = false;
		for (int j = 0; j < multiplePaths.length; j++) {
			if (!(multiplePaths[j].equals(path))) {
				found = dupClassesMap.get(multiplePaths[j]).containsKey(className);
				if (found) {
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Each location is printed as "<jar>!<class>.class", with later locations on their own
	 * indented lines; the builder is cleared after each class.
	 */
	private void formatDuplicatedClass(Map<String, List<String>> dupClassList) {
		Set<Map.Entry<String, List<String>>> entries = dupClassList.entrySet();
		StringBuilder joinedJars = new StringBuilder();
		for (Map.Entry<String, List<String>> entry : entries) {
			String className = entry.getKey();
			List<String> locations = entry.getValue();
			boolean firstJarLocation = true;
			for (String jarLocation : locations) {
				if (!firstJarLocation) {
					joinedJars.append("\n");
					joinedJars.append("                            ");
				}
				joinedJars.append(jarLocation).append("!").append(className).append(".class");
				firstJarLocation = false;
			}
			System.out.println("\n");
			System.out.println("             ClassName   : '" + className + "'");
			System.out.println("             JAVA class  : '" + joinedJars.toString() + "'");
			joinedJars.delete(0, joinedJars.length());
		}
	}

}
