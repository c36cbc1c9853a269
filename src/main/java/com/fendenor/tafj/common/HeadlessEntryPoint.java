/*
 * Runs a method of a TAFJ project class inside a class loader built from the project's lib and ext
 * jars, so several projects can be driven from one JVM. invoke creates and caches one loader per
 * project directory and name, and sets up the environment inside it through reflection. It then
 * instantiates the target class and calls the named method with the given arguments. The system
 * property tafj.home points at the project during setup and is put back before invoke returns. The
 * static logging helpers forward to the DefaultLogger of the most recently set-up loader and do
 * nothing until one is bound.
 */
package com.fendenor.tafj.common;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeadlessEntryPoint {

	/**
	 * Reflective handles on DefaultLogger methods from the last loader that was set up; all cached
	 * loaders share them, and they are null when binding failed.
	 */
	private static Method mInfo,mDebug,mError1,mError2;
	
	/**
	 * Cache keyed by absolute project path plus "/" plus project name; a loader is built only on
	 * the first call for a key.
	 */
	private static HashMap<String,URLClassLoader> loaders = new HashMap<String,URLClassLoader>();
	
	/**
	 * Sample run that calls a record creation method with a table name, a code, a field list,
	 * mapping strings and an output directory.
	 */
	public static void main(String[] args) {
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("CATEGORY");
		fields.add("PRODUCT");
		fields.add("CURRENCY");
		fields.add("CHEQUEBOOK");
		fields.add("CARD");
		fields.add("JOINT.CUSTOMER");
		fields.add("JOINT.CARD");
		fields.add("CUSTOMER");
		fields.add("ACCOUNT");
		fields.add("ADD.JOINT.HOLDER");
		fields.add("ADD.RELATION");
		fields.add("XX<ALEX.SAMPLE");
		fields.add("XX.ROBIN");
		fields.add("XX>RELATION.CODE");
		fields.add("ARRANGEMENT");
		fields.add("XX.LOCAL.REF");
		ArrayList<String> mappings = new ArrayList<String>();
		mappings.add("5->15");
		mappings.add("6->16");
		
		invoke(new File("/home/user/tafj_dev"), "tafj", "com.fendenor.tafj.tools.APIRecordsCreator", "parseLocalTableAndCompile", "SAMPLE.TABLE", "AG", fields, mappings,new File("/home/user/Desktop/test/"));
	}
	
	/**
	 * Failures in setup or in the call are logged and returned as a HashMap holding the exception
	 * under "error", so callers must check the type of the result; a void target method yields
	 * null.
	 */
	public static Object invoke(File projectDir,String projectName,String className,String methodName,Object... params) {
		String key = projectDir.getAbsolutePath()+"/"+projectName;
		URLClassLoader cl = loaders.get(key);
		String oldTafjHome = System.getProperty("tafj.home");
		Object returnObject = null;

		// Setup the classloader into the appropriate TAFJ environment.
		if (cl == null) {
			try {
				// listFiles returns null when the directory is missing, and the loop below then
				// throws a NullPointerException, which ends in the error map.
				File[] files = new File(projectDir,"lib").listFiles(new FilenameFilter() {
					public boolean accept(File arg0, String arg1) {
						return arg1.endsWith(".jar");
					}
				});
				
				List<URL> jarsToInclude = new ArrayList<URL>();
				for (File file : files) {
					jarsToInclude.add(file.toURI().toURL());
				}

				files = new File(projectDir,"ext").listFiles(new FilenameFilter() {
					public boolean accept(File arg0, String arg1) {
						return arg1.endsWith(".jar");
					}
				});
				for (File file : files) {
					jarsToInclude.add(file.toURI().toURL());
				}
				
				// A null parent means classes resolve only from these jars and bootstrap classes,
				// not from this class's own class path.
				cl = new URLClassLoader(jarsToInclude.toArray(new URL[0]),null);
	
				System.setProperty("tafj.home", projectDir.getAbsolutePath());

				Class<?> cl1 = Class.forName("com.fendenor.tafj.common.Environment",true,cl);
				Method m = cl1.getDeclaredMethod("loadHeadLessConfig", String[].class);
				// tafj.home must already be set here, because the configuration is loaded inside
				// the new loader with "-cf" and the project name.
				m.invoke(null, (Object)new String[] {"-cf",projectName});
				
				cl1 = Class.forName("com.fendenor.tafj.common.TAFJSystem", true, cl);
				m = cl1.getDeclaredMethod("setProjectUniqueId", int.class);
				// The loader's hash code serves as the project's unique id in that loader's
				// TAFJSystem.
				m.invoke(null, cl.hashCode());

				// A failure to bind the logger is not fatal; the logging helpers then stay silent.
				try {
					Class<?> cl2 = Class.forName("com.fendenor.tafj.common.DefaultLogger",true,cl);				
					mInfo = cl2.getDeclaredMethod("info", String.class);
					mError2 = cl2.getDeclaredMethod("error", String.class,Throwable.class);
					mError1 = cl2.getDeclaredMethod("error", String.class);
					mDebug = cl2.getDeclaredMethod("debug", String.class);
				} catch (Exception e) {
					mInfo = null;
					mError1 = null;
					mError2 = null;
					mDebug = null;
				}
				
				// The loader is cached only after the whole setup succeeds, so a failed setup is
				// retried on the next call.
				loaders.put(key, cl);
				
			} catch (Exception e) {
				error("Error during headless invocation : ",e);
				restoreTafjHome(oldTafjHome);
				HashMap<String,Throwable> result = new HashMap<String,Throwable>();
				result.put("error", e);				
				return result;
			}
		}

		try {
			info("Headless invocation on project "+projectName+" : "+className+"."+methodName);
			Class<?> cl1 = Class.forName(className,true,cl);
			Object instance = cl1.newInstance();
			// Parameter types are the runtime classes of the arguments, so the target method must
			// declare exactly those classes (for example ArrayList rather than List), and a null
			// argument fails here.
			Class<?>[] classes = new Class<?>[params.length];
			for (int i = 0; i < params.length; i++) {
				classes[i] = params[i].getClass();
			}
			Method m = cl1.getDeclaredMethod(methodName, classes);
			returnObject = m.invoke(instance, params);
			
		} catch (Exception e) {
			error("Error during headless invocation : ",e);
			restoreTafjHome(oldTafjHome);
			HashMap<String,Throwable> result = new HashMap<String,Throwable>();
			result.put("error", e);				
			return result;
		}

		// This reset runs only after a successful call; error returns restore tafj.home
		// before returning.
		TAFJSystem.getInstance().reset(true);
		
		// restore previous environment
		restoreTafjHome(oldTafjHome);
			
		return returnObject;
	}
	
	/**
	 * Clears the property when it was unset before the call, so no value is left behind.
	 */
	private static void restoreTafjHome(String oldTafjHome) {
		if(oldTafjHome == null) {
			System.clearProperty("tafj.home");
		} else {
			System.setProperty("tafj.home", oldTafjHome);
		}
	}
	
	/**
	 * Errors from the reflective call are printed to standard error rather than rethrown.
	 */
	private static void info(String message) {
		if (mInfo==null) return;
		try {
			mInfo.invoke(null, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void debug(String message) {
		if (mDebug==null) return;
		try {
			mDebug.invoke(null, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void error(String message) {
		if (mError1==null) return;
		try {
			mError1.invoke(null, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void error(String message,Throwable t) {
		if (mError2==null) return;
		try {
			mError2.invoke(null, message,t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
