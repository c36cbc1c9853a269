/*
 * Compiles a small Java class for each pair of parent runtime class name and expression, entirely
 * in memory, and hands back a cached instance whose getExpressionValue casts a parent jRunTime and
 * returns the expression's toString(). getInstance calls getClass, which looks up a cache keyed by
 * a hash of the two strings and, on a miss, calls generateClass. That method builds the source
 * with writeClass, compiles it with the system compiler into DebugClass buffers held by
 * MemoryFileManager, and defines the bytes through MemoryClassLoader. The compiler, file manager,
 * loader and classpath are created together on the first compilation and reused afterwards.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaCompiler.CompilationTask;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.JavaFileObject.Kind;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * <h3>ClassName : DebugClassGenerator</h3>
 * <p>
 * The DebugClassGenerator class generates the runtime code for the particular expression.
 * </p>
 * 
 */
public class DebugClassGenerator {
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Keyed by the non-negative combined hash; a key may map to null after a failed compilation,
	 * and getClass relies on that to avoid compiling the same pair again.
	 */
	private Map<Integer, Class<jRunTime>> classMap = new HashMap<Integer, Class<jRunTime>>();
	/**
	 * One instance per generated class, initialised with the session of the first getInstance call
	 * and reused for every later call, whatever session is passed.
	 */
	private Map<Class<jRunTime>, jRunTime> instanceMap = new HashMap<Class<jRunTime>, jRunTime>();
	/**
	 * A null compiler means none of these four fields is initialised yet; generateClass sets them
	 * together.
	 */
	private JavaCompiler compiler;
	private MemoryFileManager manager;
	private MemoryClassLoader<jRunTime> classLoader;
	private String classpath;

	/**
	 * Constructs and Initialize a new {@code DebugClassGenerator}.
	 * 
	 */

	public DebugClassGenerator() {

	}

	/**
	 * Returns the cached instance of the class generated for the given expression, compiling and
	 * initializing it on first use.
	 * 
	 * @param parentType
	 *            {@code String}
	 * @param expression
	 *            {@code String}
	 * @param session
	 *            {@code jSession}
	 * @return the instance, or null if the class could not be generated or instantiated.
	 */
	public jRunTime getInstance(String parentType, String expression,
			jSession session) {
		Class<jRunTime> debugClass = getClass(parentType, expression);
		jRunTime debugInstance = null;
		if (debugClass != null) {
			debugInstance = instanceMap.get(debugClass);
			if (debugInstance == null) {
				try {
					// The generated class has only the implicit public no-argument constructor. On
					// failure nothing is cached, so the next call tries to instantiate again.
					debugInstance = debugClass.newInstance();
					debugInstance.init(session);
					instanceMap.put(debugClass, debugInstance);
				} catch (InstantiationException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("DEBUG", e);
					}
				} catch (IllegalAccessException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("DEBUG", e);
					}
				}
			}
		}

		return debugInstance;

	}

	/**
	 * Checks whether the variables of the runtime can be accessed directly as public fields.
	 * 
	 * @param runtime
	 *            {@code jRunTime}
	 * @return 'true' if the first variable is a public field or there are no variables; otherwise 'false'.
	 */
	public boolean directFieldAccess(jRunTime runtime) {
		boolean isDirect = false;
		String strVar = null;
		try {
			// The part of the first variable name before its last "(" is converted with
			// jSystem.convertNameVar and looked up as a field. A name without "(" makes substring
			// throw, which is swallowed and gives false.
			String[] varList = runtime.getVarList();
			if (varList != null) {
				if (varList.length >= 1) {
					strVar = varList[0];
					strVar = jSystem.convertNameVar(strVar.substring(0,
							strVar.lastIndexOf("(")));
					Class<?> runtimeClass = runtime.getClass();
					Field field = runtimeClass.getField(strVar);
					// getField only finds public fields and throws NoSuchFieldException otherwise
					// (caught, giving false). Comparing modifiers to 1 accepts only a plain public
					// field, so public static or public final fields give false.
					if (field != null && field.getModifiers() == 1) {
						isDirect = true;
					}
				}
				// An empty variable list counts as direct access; a null list leaves the result
				// false.
				if (varList.length == 0) {
					isDirect = true;

				}
			}
		} catch (Exception e) {
		}
		return isDirect;
	}

	@SuppressWarnings("unchecked")
	private Class<jRunTime> getClass(String strRuntimeClassCall,
			String expression) {
		Class<jRunTime> debugClass = null;
		// The two hash codes are added with int overflow and then made positive; for example
		// hashes 5 and -12 sum to -7, which becomes 7 and names the class Parent_7.
		int hashCode = strRuntimeClassCall.hashCode() + expression.hashCode();
		hashCode = hashCode < 0 ? hashCode * -1 : hashCode;
		debugClass = classMap.get(Integer.valueOf(hashCode));
		// containsKey separates a cached failure (null value) from a pair never seen, so only the
		// latter triggers a compilation.
		if (debugClass == null
				&& !classMap.containsKey(Integer.valueOf(hashCode))) {
			debugClass = generateClass(strRuntimeClassCall, expression,
					hashCode);
			classMap.put(Integer.valueOf(hashCode), debugClass);
		}

		return debugClass;
	}

	@SuppressWarnings("unchecked")
	private Class<jRunTime> generateClass(String strRuntimeClassCall,
			String expression, int hashCode) {

		// The class name is used unqualified in the generated declaration, so the parent name must
		// be a simple identifier; the class then lives in package com.fendenor.t24.
		String className = strRuntimeClassCall + "_" + hashCode;
		String classSource = "";
		Boolean success = Boolean.FALSE;
		Class<jRunTime> classObject = null;

		classSource = writeClass(strRuntimeClassCall, className, expression);

		List<DebugSource> sourceFiles = new ArrayList<DebugSource>();
		sourceFiles.add(new DebugSource(className, Kind.SOURCE, classSource));

		// Lazy setup on the first compilation. getSystemJavaCompiler returns null when the running
		// Java has no compiler, so this path needs a JDK.
		if (compiler == null) {
			compiler = ToolProvider.getSystemJavaCompiler();
			manager = new MemoryFileManager(compiler);
			// The TAFJ class loader serves as the fallback for names the memory loader has not
			// compiled, such as jRunTime and the parent runtime class.
			classLoader = new MemoryClassLoader<jRunTime>(manager,
					TAFJSystem.getInstance().getClassLoader());
			classpath = generateClasspath();
		}

		List<String> options = new ArrayList<String>();
		// The generated source refers to jRunTime, jSession and the parent class, so the compiler
		// gets the explicit classpath built by generateClasspath.
		options.addAll(Arrays.asList("-classpath", classpath));

		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		// Compiling the source code
		CompilationTask task = compiler.getTask(null, manager, diagnostics,
				options, null, sourceFiles);
		// call() returns a Boolean, hence the null check before unboxing.
		success = task.call();

		if (success != null && success) {
			try {
				String classFileName = "com.fendenor.t24."
						+ className;
				// findClass is called directly rather than loadClass so the freshly compiled bytes
				// are defined by this loader instead of being searched for in the parent first.
				classObject = classLoader
						.findClass(classFileName);
			} catch (ClassNotFoundException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("DEBUG", e);
				}
			}
		} else {
			// Compilation errors are only logged at debug level; the method returns null, which
			// getClass then caches for this pair.
			for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics
					.getDiagnostics()) {
				if (logger.isDebugEnabled()) {
					logger.debug(diagnostic.toString());
				}
			}
		}

		return classObject;

	}

	private String writeClass(String parentRuntimeClass, String className,
			String expression) {
		StringWriter classWriter = new StringWriter();
		PrintWriter classPrinter = new PrintWriter(classWriter);

		classPrinter.println("package com.fendenor.t24;");
		classPrinter.println("import com.fendenor.tafj.common.jSession;");
		classPrinter
				.println("import com.fendenor.tafj.runtime.jRunTime;");
		classPrinter.println("public class " + className
				+ " extends jRunTime {");
		classPrinter
				.println("public String getExpressionValue(jRunTime parent) {");
		// For parent X and expression jrt.A, the method body becomes "X jrt = (X)parent; return
		// jrt.A.toString();", so the expression can use jrt and must evaluate to an object.
		classPrinter.println(parentRuntimeClass + " jrt = ("
				+ parentRuntimeClass + ")parent;");
		classPrinter.println("return " + expression + ".toString();");
		classPrinter.println("}");
		classPrinter.println("}");
		classPrinter.close();

		return classWriter.toString();
	}

	/**
	 * Order is the JVM classpath, then the classes directory, then every .jar found under each
	 * precompile directory.
	 */
	private String generateClasspath() {
		StringBuffer classpath = new StringBuffer();
		classpath.append(ConstantsOS.JAVA_CLASSPATH);
		classpath.append(ConstantsOS.PATH_SEP);
		classpath
				.append(
						TAFJSystem
								.getInstance()
								.getProperty(
										"temn.tafj.directory.classes",
										ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));
		String strJars = TAFJSystem.getInstance().getProperty(
				"temn.tafj.directory.precompile", "");
		// An empty property gives a single empty name, which the existence check in
		// addJarsFileRecursively skips.
		String[] dirList = strJars.split(ConstantsOS.PATH_SEP);
		for (String strDirName : dirList) {
			addJarsFileRecursively(strDirName, classpath);
		}
		return classpath.toString();
	}

	private void addJarsFileRecursively(String strDirName,
			StringBuffer classpath) {
		File dir = new File(strDirName);
		if (dir.exists() && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					addJarsFileRecursively(file.getAbsolutePath(), classpath);
				} else {
					if (file.getName().endsWith(".jar")) {
						classpath.append(ConstantsOS.PATH_SEP);
						classpath.append(file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * This class is going to handle all compiled source code. It also deals with the enclosed
	 * classes in the given compiled class.
	 * 
	 */
	class MemoryFileManager extends
			ForwardingJavaFileManager<JavaFileManager> {

		/**
		 * Filled by the compiler with one entry per generated class name, nested classes included,
		 * and read by MemoryClassLoader.findClass; entries are never removed.
		 */
		private final Map<String, DebugClass> map = new HashMap<String, DebugClass>();

		MemoryFileManager(JavaCompiler compiler) {
			super(compiler.getStandardFileManager(null, null, null));
		}

		/**
		 * Every output the compiler asks for, whatever its location, is captured in memory instead
		 * of being written to disk.
		 */
		@Override
		public DebugClass getJavaFileForOutput(Location location,
				String className, Kind kind, FileObject sibling) {
			DebugClass debugClass = new DebugClass(className, kind);
			map.put(className, debugClass);
			return debugClass;
		}
	}

	/**
	 * To input the java source from String
	 * 
	 */
	class JavaSourceFromString extends SimpleJavaFileObject {
		final String code;

		JavaSourceFromString(String name, String code) {
			super(URI.create("string:///" + name.replace('.', '/')
					+ Kind.SOURCE.extension), Kind.SOURCE);
			this.code = code;
		}

		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors) {
			return code;
		}

	}

	/**
	 * 
	 * To accept the source as String
	 * 
	 */
	class DebugSource extends SimpleJavaFileObject {
		private final String content;

		/**
		 * The string URI only gives the compiler a name ending in the kind's extension; the source
		 * text comes from getCharContent.
		 */
		DebugSource(String name, Kind kind, String content) {
			super(URI.create("string:///" + name.replace('.', '/')
					+ kind.extension), kind);
			this.content = content;
		}

		public CharSequence getCharContent(boolean ignoreEncodingErrors) {
			return content;
		}
	}

	/**
	 * To hold the compiled java class content in memory
	 * 
	 */
	class DebugClass extends SimpleJavaFileObject {

		/**
		 * The compiler writes the class bytes into this stream through openOutputStream;
		 * toByteArray reads them after compilation finishes.
		 */
		private final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		/**
		 * @param name
		 * @param kind
		 */
		DebugClass(String name, Kind kind) {
			super(URI.create("string:///" + name.replace('.', '/')
					+ kind.extension), kind);
		}

		byte[] toByteArray() {
			return baos.toByteArray();
		}

		@Override
		public ByteArrayOutputStream openOutputStream() {
			return baos;
		}
	}

	/**
	 * This Class Loading compiled class content into memory.
	 * 
	 * @param <T>
	 */
	class MemoryClassLoader<T> extends ClassLoader {
		MemoryFileManager manager;
		ClassLoader classloader;

		/**
		 * @param manager
		 * @param classloader
		 */
		public MemoryClassLoader(MemoryFileManager manager,
				ClassLoader classloader) {
			this.manager = manager;
			this.classloader = classloader;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Class<T> findClass(String qualifiedClassName)
				throws ClassNotFoundException {
			// A name present in the manager's map is defined from its in-memory bytes; any other
			// name is loaded through the parent TAFJ class loader.
			synchronized (manager) {
				DebugClass mc = manager.map.get(qualifiedClassName);
				if (mc != null) {
					byte[] barr = mc.toByteArray();
					return (Class<T>) defineClass(qualifiedClassName, barr, 0,
							barr.length);
				}
			}
			return (Class<T>) classloader.loadClass(qualifiedClassName);
		}
	}

}
