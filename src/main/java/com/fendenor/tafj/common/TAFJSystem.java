/*
 * Keeps one runtime environment per project id, each holding its configuration, home folders,
 * class loader, class cache and named in-memory caches, and exposes them to the runtime and
 * through a management bean. The static init entry point resolves the id, runs tafjSystemInit to
 * find the home folder, set up loggers, load configuration from a JNDI data source, an embedded
 * project or a file, and apply locale, time zone and event queue size, then builds the class
 * loader and optionally registers the bean. String-returning property reads go through decryptKey,
 * which decrypts password keys and maps "utf8" to "UTF-8"; the typed reads go straight to the
 * configuration. The project id comes from a thread-local once any thread has called
 * setProjectUniqueId, and otherwise from the defining class loader's hash code, so from then on
 * each thread must set its id before getInstance. reset and resetAndCleanCache drop the instance
 * from the map so the next getInstance builds a fresh one.
 */
package com.fendenor.tafj.common;

import com.fendenor.configuration.common.DataSourceParameter;
import com.fendenor.configuration.common.FileParameter;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.security.impl.StringEncrypter;
import com.fendenor.security.tCrypt;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.common.cache.CacheClass;
import com.fendenor.tafj.common.classloader.TAFJClassLoader;
import com.fendenor.tafj.common.classloader.jClassLoader;
import com.fendenor.tafj.common.classloader.jEncryptLoader;
import com.fendenor.tafj.common.constants.ConstantsAppServer;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.BasicException;
import com.fendenor.tafj.common.pool.XMLTransformerPool;
import com.fendenor.tafj.configuration.MultiTenantConfiguration;
import com.fendenor.tafj.configuration.TAFJConfiguration;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.logging.helper.LoggerHelper;
import com.fendenor.tafj.logging.helper.LoggerHelperFactory;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * <p>
 * Title: Initialise class
 * </p>
 * <p>
 * Description: Application initialization base<br>
 * This class reads environment, configuration information, initialize class
 * loader
 * </p>
 */
public class TAFJSystem implements TAFJSystemMBean {

	/**
	 * Instances keyed by the id from getUniqueId; entries are added only by getInstance(int) and
	 * removed only by reset and resetAndCleanCache.
	 */
	private static ConcurrentHashMap<Integer, TAFJSystem> instances = new ConcurrentHashMap<>();
	/**
	 * Static, so one bean registration serves the whole process however many project instances
	 * exist; unregisterSession uses this registrator together with the object name below.
	 */
	private static MBeanRegistrator registration = null;
	private static ObjectName _mRegisteredSystem = null;
	/**
	 * Set true after the first registration attempt even when register throws, so init never tries
	 * a second time in this process.
	 */
	private static boolean registered = false;
	private static boolean mBeanRegistration = false;
	/**
	 * Stays null until the first setProjectUniqueId call; from then on getUniqueId reads it on
	 * every thread, not only the thread that created it.
	 */
	private static ThreadLocal<Integer> currentProjectId = null;

	protected File _homeJava = null;
	protected File _home = null;
	protected File _homeConf = null;
	protected TAFJClassLoader _classloader = null;
	/**
	 * Volatile so other threads calling initialized() see the flag; tafjSystemInit sets it as its
	 * first step, so true means initialisation has started rather than finished.
	 */
	protected volatile boolean bInitialized = false;

	protected Properties _propLogger = null;
	protected CacheClass _classCache = null;

	/**
	 * Named caches owned by this instance; entries are created lazily by initXMLTransformerCache
	 * and getTSAHolderCache, and removeAllCaches empties the whole map.
	 */
	protected Map<String, ConcurrentHashMap<Object, ?>> caches = new ConcurrentHashMap<>();

	/**
	 * Created by tafjSystemInit with a bounded capacity, so it is null until that has run.
	 */
	protected BlockingQueue<String> dataEventsQueue = null;

	/**
	 * Read once, when getCacheClass first builds the class cache; later property changes do not
	 * switch it.
	 */
	protected boolean modeCacheClass = false;
	protected boolean modeCacheDictItem = false;
	/**
	 * Static and shared by all instances; each init of a new instance resolves it again from the
	 * running JVM.
	 */
	protected static long processID;

	LoggerHelper loggerHelper = LoggerHelperFactory.getInstance();

	/**
	 * Taken from the factory at construction; every property read and write of this instance goes
	 * through this object until reset drops the instance.
	 */
	private TAFJConfiguration configuration = null;

	/**
	 * Keys inside the XMLTOXML cache for the shared TransformerFactory and the encrypter that
	 * turns stylesheet text into cache keys.
	 */
	private static final String TRANSFORMER_FACTORY = "TransformerFactory";
	private static final String TRANSFORMER_ENCRYPTER = "TransformerEncrypter";
	/**
	 * Used both as the name of the transformer cache in caches and as the first argument when the
	 * encrypter is built.
	 */
	private static final String XMLTOXML = "XMLTOXML";
	private static final String TSA_HOLDER_CACHE = "TSA_HOLDER_CACHE";

	/**
	 * Creates an instance bound to the current configuration.
	 */
	private TAFJSystem() {
		this.configuration = TAFJConfigurationFactory.getConfiguration();
	}

	public static TAFJSystem getInstance() {
		// The id is resolved for the calling thread first, so with the thread-local in use two
		// threads can get different instances.
		return getInstance(getUniqueId());
	}

	/**
	 * Get-or-create. A missing instance is created under the class lock, so concurrent first
	 * calls for the same id share one instance; an existing one is read without the lock. reset
	 * and resetAndCleanCache remove from the concurrent map without it.
	 */
	private static TAFJSystem getInstance(int uniqueId) {
		TAFJSystem singleton = instances.get(uniqueId);
		if (singleton == null) {
			synchronized (TAFJSystem.class) {
				singleton = instances.get(uniqueId);
				if (singleton == null) {
					singleton = new TAFJSystem();
					instances.put(uniqueId, singleton);
				}
			}
		}
		return singleton;
	}

	/**
	 * Returns null for a name that has not been created yet; in this class only the transformer
	 * cache and the holder cache are ever put into the map.
	 */
	public ConcurrentHashMap<Object, ?> getCache(String cacheName) {
		return caches.get(cacheName);
	}

	public void removeAllCaches() {
		caches.clear();
	}

	/**
	 * The runtime bean name usually reads "pid@host"; the part before '@' is parsed, e.g.
	 * "12345@node1" gives 12345, and a non-numeric part gives 0.
	 */
	private static long resolveProcessID() {
		try {
			return Long.valueOf(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]).longValue();
		} catch (Exception err) {
			return 0L;
		}
	}

	/**
	 * The starting value of -1 is always overwritten by one of the two branches below.
	 */
	public static int getUniqueId() {
		int uniqueId = -1;
		if (currentProjectId != null) {
			try {
				// A thread that never set a value gets a null Integer; unboxing it throws the
				// NullPointerException that is turned into the IllegalArgumentException below.
				uniqueId = currentProjectId.get();
			} catch (NullPointerException exception) {
				throw new IllegalArgumentException(
						"TAFJSystem instance has been requested but no current project ID is available. "
								+ "Please do call TAFJSystem.setProjectUniqueId(int uniqueId) prior to TAFJSystem.getInstance()");
			}
		} else {
			// Without the thread-local, every caller of this class loaded by the same class loader
			// gets the same hash code and so shares one instance.
			uniqueId = TAFJSystem.class.getClassLoader().hashCode();
		}
		return uniqueId;
	}

	/**
	 * Sets the project unique id for the current thread.
	 *
	 * @param uniqueId The Id for the TAFJSystem instance
	 */
	public static synchronized void setProjectUniqueId(int uniqueId) {
		// Synchronized so concurrent first callers create only one ThreadLocal; nothing ever sets
		// it back to null, so hasProjectUniqueId stays true for the rest of the process.
		if (currentProjectId == null) {
			currentProjectId = new ThreadLocal<>();
		}
		currentProjectId.set(uniqueId);
	}

	/**
	 * Reports whether any thread has ever set an id, not whether the calling thread has a value.
	 */
	public static boolean hasProjectUniqueId() {
		return currentProjectId != null;
	}

	/**
	 * Function used by projects to clean up the uniqueId stored in the ThreadLocal
	 */
	public static void cleanProjectUniqueId() {
		if (currentProjectId != null) {
			// Clears only the calling thread's value; the ThreadLocal stays, so getInstance on
			// this thread then throws until a new id is set.
			currentProjectId.remove();
		}
	}

	/**
	 * Unregister Runtime MBean
	 */
	public void unregisterSession() {
		if (registration != null) {
			registration.unregister(_mRegisteredSystem);
		}
	}

	/**
	 * Initializes system variable from configuration
	 */
	public static synchronized void init(String[] args, String loggerName) {
		// Synchronized on the class and gated on initialized(), so only the first call per
		// instance does work; later calls with other args change nothing. The order matters:
		// tafjSystemInit loads the configuration that initClassLoader and the bean flag read.
		if (!getInstance().initialized()) {
			getInstance().tafjSystemInit(args, loggerName);
			getInstance().initClassLoader(true);
			processID = resolveProcessID();
			// Bean registration is on unless the property turns it off; the process id string is
			// passed to register together with the fixed name parts.
			mBeanRegistration = getInstance().getProperty("temn.tafj.runtime.enable.mbean.registration", true);
			if (mBeanRegistration && !registered) { // Register TAFJSystem in mBean
				try {
					String strProcessID = processID + "";
					registration = new MBeanRegistrator();
					_mRegisteredSystem = registration.register(getInstance(), "com.fendenor", "tafj", "system",
							strProcessID);
				} catch (Exception e1) {
				}
				registered = true;
			}
			// Tracked only on a first init; the matching start event is tracked inside
			// tafjSystemInit once the configuration is loaded.
			EventTrackerFactory.getEventTracker().trackEvent(EventType.SYSTEM_INIT_END);
		}
	}

	/**
	 * This method is used in DS or Eclipse Plugin to setup the TAFJSystem and load the plugins from the
	 * TAFJHome/lib also add jars in the classes folder to the classloader
	 */
	public synchronized static void initPluginClassLoader(String[] args, String loggerName, int plugInUniqueId) {
		// The thread's id is set before any getInstance so the plugin gets its own instance;
		// unlike init, jars go to the runtime loader, the process id is not resolved and no bean
		// is registered.
		setProjectUniqueId(plugInUniqueId);
		if (!getInstance().initialized()) {
			getInstance().tafjSystemInit(args, loggerName);
			getInstance().initPluginClassLoader();
		}
	}

	/**
	 * Without force the instance is kept and false returned unless it is initialised and its
	 * configuration reports a change. On removal the thread's id is cleared too, so with the
	 * thread-local in use the next getInstance needs a new setProjectUniqueId.
	 */
	public synchronized boolean reset(boolean force) {
		if (!force) {
			if (!configurationHasChanged()) {
				return false;
			}
		}
		instances.remove(getUniqueId());
		cleanProjectUniqueId();
		return true;
	}

	/**
	 * Reset the TAFJSystem used for this project only, clearing the local dictionary cache if used.
	 */
	public synchronized boolean resetAndCleanCache() {
		// Only when dictionary-item caching is on, the local cache named by the property (default
		// DICTCACHE) is looked up outside app server mode and emptied.
		if (getProperty("temn.tafj.runtime.use.cache.dict.item", false)) {
			CacheParameters propCacheDict = new CacheParameters(
					getProperty("temn.cache.name.dict", "DICTCACHE"));
			propCacheDict.setCacheProvider("com.fendenor.tafj.cache.TAFJLocalCacheFactory");
			propCacheDict.setAppServerMode(false);

			ITAFJCache cacheDict = TAFJCacheFactory.getCache(propCacheDict);
			if (cacheDict != null) {
				cacheDict.clear();
			}
		}

		// Unlike reset there is no configuration check: the instance is always dropped and true is
		// always returned.
		instances.remove(getUniqueId());
		cleanProjectUniqueId();

		return true;
	}

	public boolean configurationHasChanged() {
		// An instance that never initialised never counts as changed, so reset(false) keeps it.
		return initialized() && this.configuration.hasChanged();
	}

	public boolean initialized() {
		return bInitialized;
	}

	/**
	 * Initialization
	 *
	 * @param args - runtime parameters
	 */
	private void tafjSystemInit(String[] args, String loggerName) {

		// Set before any step that can throw, so a failed run still reports initialised and init
		// will not run it again for this instance.
		bInitialized = true;

		// Check JVM version
		double jvmVersion = checkJRE();

		// Determine TAFJ_HOME from environment
		_home = findHome();

		// The conf folder is created when missing, since the .default file, the policy file and
		// the default key location are all looked up there.
		_homeConf = new File(_home, "conf");
		if (!_homeConf.exists()) {
			_homeConf.mkdirs();
		}

		// Loggers must be set up before the first DefaultLogger call; a given loggerName picks
		// that helper logger, otherwise the "RUNTIME" logger is used.
		loggerHelper.initializeLoggers(_home, _homeConf);

		Logger defaultLogger = null;

		if (loggerName != null) {
			defaultLogger = loggerHelper.getLogger(loggerName);
		} else {
			defaultLogger = LoggerFactory.getLogger("RUNTIME");
		}

		DefaultLogger.setLogger(defaultLogger);

		// The environment variable wins over the java.home system property; the latter is tried
		// only when the variable is absent.
		String javaHome = System.getenv("JAVA_HOME");

		if (javaHome == null) {
			javaHome = System.getProperty("java.home");
		}

		DefaultLogger.info("*****************************************************************************************************");
		DefaultLogger.info("Java Version : " + jvmVersion);

		if (javaHome == null) {
			System.out.println("JAVA_HOME must be specified. Terminating!");
			DefaultLogger.error("JAVA_HOME not specified. Cannot continue. Terminating!");
			// Reached only when neither source gives a Java home; the whole JVM stops here.
			System.exit(0);
		} else {
			DefaultLogger.info("JAVA_HOME : " + javaHome);
		}

		_homeJava = new File(javaHome);

		DefaultLogger.info("TAFJ_HOME : " + _home.getAbsolutePath());

		DataSource dmds = null;

		// Load the TAFJ configuration depending on the configuration definition
		// If Configuration is defined in the DataBase load DB parameters Using JNDI then load the configuration
		if (this.getProperty("tafj.configuration") != null) {
			// The JNDI lookup runs only when "tafj.configuration" is set; the data source name
			// comes from its property definition with a fixed default.
			try {
				Context ic = new InitialContext();
				dmds = (DataSource) ic.lookup(this.getProperty(TAFJPropertyDefinition.APPSERVER_CONFIGURATION_DS_NAME.getKey(),
						ConstantsAppServer.DEFAULT_RESSOURCE_DATASOURCE_NAME));
			} catch (NamingException e) {
				// Without a data source, only app server mode fails
				if (getProperty(ConstantsKeyAppserver.KEY_PROP_APPSERVER_MODE,
						ConstantsKeyAppserver.DEFAULT_APPSERVER_MODE)) {
					defaultLogger.error("Fail to run TAFJSystem initialization missing data source {} in EJB context",
							new Object[] { ConstantsAppServer.DEFAULT_RESSOURCE_DATASOURCE_NAME });
					throw new RuntimeException(
							"Fail to run TAFJSystem initialization missing data source in EJB context: "
									+ ConstantsAppServer.DEFAULT_RESSOURCE_DATASOURCE_NAME);
				}
			}
		}

		// Source order: a JNDI data source, then an embedded project named by -cf or "default",
		// then the file named by -cf under home when args were given; with null args and no
		// embedded flag no load call is made.
		if (dmds != null) {
			configuration.loadConfiguration(new DataSourceParameter(dmds));
		} else {
			if (Boolean.valueOf(this.getProperty("tafj.configuration.embedded"))) {
				DefaultLogger.info("Embedded configuration");
				// With getOption false this returns the token after -cf, e.g. {"-cf", "proj"}
				// gives "proj"; no -cf or nothing after it gives null.
				String project = searchInArguments(args, "-cf", false);
				if (project == null) {
					project = "default";
				}
				configuration.setProjectName(project);
			} else if (args != null) {
				// Else, load the configuration file
				configuration.loadConfiguration(new FileParameter(_home, searchInArguments(args, "-cf", false)));
			} else {
				DefaultLogger.info("Configuration loading skipped");
			}
		}

		// Tracked after the configuration is loaded so the tracker can read it; init tracks the
		// end event after the class loader is built.
		EventTrackerFactory.getEventTracker().trackEvent(EventType.SYSTEM_INIT_START);

		// Needs both the conf folder and the loaded configuration, so it runs only after both are
		// in place.
		this.loadPolicyProperties(_home);

		// set the running locale
		String temnLocal = getProperty("temn.tafj.runtime.local", "en_US");
		// The locale is cut by fixed positions: "en_US" gives "en" from characters 0-2 and "US"
		// from 3-5, so the value needs at least five characters with the language first or
		// substring throws.
		String lr = temnLocal.substring(0, 2);
		String ct = temnLocal.substring(3, 5);
		// Locale.setDefault and TimeZone.setDefault change JVM-wide defaults, so the last instance
		// to initialise sets them for every project in the process.
		Locale.setDefault(new Locale(lr, ct));

		// set the running timezone
		String temnTimeZone = getProperty("temn.tafj.runtime.timezone", ConstantsKeyRunner.DEFAULT_TIMEZONE);
		// get reference to our time zone
		if (temnTimeZone != null && temnTimeZone.length() > 0) {
			TimeZone timezone = TimeZone.getTimeZone(temnTimeZone);
			TimeZone.setDefault(timezone);
		}
		if (DefaultLogger.isInfoEnabled()) {
			DefaultLogger.info("Local : " + Locale.getDefault());
			DefaultLogger.info("Timezone : " + TimeZone.getDefault().getDisplayName());
		}

		// Starts from the definition's default; a JVM system property with the same key replaces
		// it when it parses as an int. The configuration is not consulted, and a missing or
		// non-numeric value keeps the default.
		int pushQueueSize = Integer
				.parseInt(TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_LIMIT.getDefaultValue());
		try {
			pushQueueSize = Integer.parseInt(System.getProperty(TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_LIMIT.getKey()));
		} catch (Exception e) {
			// stick to default value
		}
		// The capacity bounds how many event strings can wait in the queue.
		dataEventsQueue = new TAFJArrayBlockingQueue<>(pushQueueSize);

		if (DefaultLogger.isInfoEnabled()) {
			DefaultLogger.info("Event Queue size: " + pushQueueSize);
		}
	}

	public BlockingQueue<String> getDataEventsQueue() {
		return dataEventsQueue;
	}

	public final File getHome() {
		return this._home;
	}

	public final File getConfFolder() {
		return this._homeConf;
	}

	/**
	 * In multitenant mode a tenant other than "master" gets a subfolder named after its id, e.g.
	 * tenant "t1" gives <log dir>/t1; master, no tenant or single-tenant mode get the base folder.
	 */
	public final File getLogDirectory() {
		if (!TAFJConfigurationFactory.isMultitenant()) {
			return loggerHelper.getLogDirectory();
		}
		if (TenantContext.getTenantId() != null && !TenantContext.getTenantId().equals("master")) {
			return new File(loggerHelper.getLogDirectory(), TenantContext.getTenantId());
		}
		return loggerHelper.getLogDirectory();
	}

	/**
	 * Same tenant rule as getLogDirectory, applied to the database tools log folder.
	 */
	public final File getLogDirectoryDBTools() {
		if (!TAFJConfigurationFactory.isMultitenant()) {
			return loggerHelper.getLogDirectoryDBTools();
		}

		if (TenantContext.getTenantId() != null && !TenantContext.getTenantId().equals("master")) {
			return new File(loggerHelper.getLogDirectoryDBTools(), TenantContext.getTenantId());
		}
		return loggerHelper.getLogDirectoryDBTools();
	}

	public final Logger getDefaultLogger() {
		return DefaultLogger.getLogger();
	}

	/**
	 * Determine location of TAFJ_HOME from JAVA variable
	 */
	public static File findHome() {
		// Throws BasicException when the resolved folder does not exist; otherwise stores its
		// absolute path as "tafj.home" in the calling thread's instance, which initClassLoader
		// reads later.
		File home = new File(resolveHome());
		if (!home.exists()) {
			throw new BasicException(BasicErrors.UNRESOLVEDTAFJHOME, home + " does not exist.");
		}
		getInstance().setProperty("tafj.home", home.getAbsolutePath());
		return home;
	}

	private static String resolveHome() {
		// Lookup order: the "tafj.home" property, then a non-empty TAFJ_HOME environment variable,
		// then the location of this class file.
		String tafj_Home = null; // Current
		String tafjHome = null; // Input

		tafjHome = getInstance().getProperty("tafj.home");

		if (tafjHome != null) {
			tafj_Home = tafjHome;
			if (tafj_Home.startsWith("file:/")) {
				try {
					// A "file:" URL becomes a plain path, e.g. "file:/opt/tafj" gives "/opt/tafj";
					// a malformed URL keeps the raw string.
					tafj_Home = new URL(tafj_Home).getPath();
				} catch (MalformedURLException e) {
					// No issue, we can skip it
				}
			}
		} else {

			String someHome = System.getenv("TAFJ_HOME");

			if (someHome != null && someHome.length() != 0) {
				tafj_Home = someHome;
			}
		}
		// If TAFJ env var can't be found, trying to find out home by the
		// location
		if (tafj_Home == null) {
			String classNm;
			// The folder is worked out from the URL of this class's own .class resource.
			Class<?> clazz = new TAFJSystem().getClass();
			classNm = clazz.getName();
			int ix = classNm.lastIndexOf(".");
			if (ix > -1) {
				classNm = classNm.substring(ix + 1); // to remove the
														// package name
			}
			String fname = clazz.getResource(classNm + ".class").getFile();
			// Example: a jar resource path "file:/opt/t/lib/core.jar!/com/.../TAFJSystem.class" is
			// cut at "!", then after the last "/" to "file:/opt/t/lib/", loses the trailing "lib/"
			// and the "file:" prefix, giving "/opt/t/". From a classes folder there is no "!" and
			// the package folder itself is kept.
			ix = fname.indexOf("!");
			if (ix > -1) {
				fname = fname.substring(0, ix);
			}
			ix = fname.lastIndexOf("/");
			if (ix > -1) {
				fname = fname.substring(0, ix + 1);
			}
			tafj_Home = fname;
			if (tafj_Home.endsWith("/lib/")) {
				tafj_Home = tafj_Home.substring(0, tafj_Home.length() - "lib/".length());
			}
			if (tafj_Home.startsWith("file:")) {
				tafj_Home = tafj_Home.substring("file:".length());
			}
			try {
				String _charset = "UTF-8";
				// The path is parsed as a URL and percent-decoded as UTF-8, so "%20" becomes a
				// space; any failure keeps the undecoded path.
				String decodedTafjHome = URLDecoder.decode(new URL("file://" + tafj_Home).getPath(), _charset);
				tafj_Home = decodedTafjHome;
			} catch (Exception err) {
			}
		}
		return tafj_Home;
	}

	private void loadPolicyProperties(File home) {
		// The property wins; without it conf/tafj.policy is used.
		String policyFileName = getProperty("temn.tafj.policy.file");

		if (policyFileName == null) {
			policyFileName = new File(_homeConf, "tafj.policy").getAbsolutePath();
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("The default policy file is \"" + policyFileName + "\"");
			}
		} else {
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("The policy file given by property is \"" + policyFileName + "\"");
			}
		}

		try {
			checkFile(new File(policyFileName));
			// The TAFJ key and java.security.policy are set in the configuration only after
			// checkFile passes; a missing, directory or unreadable file only logs warnings and
			// sets neither.
			setProperty("temn.tafj.policy.file", policyFileName);
			setProperty("java.security.policy", policyFileName);
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("The policy file :\"" + policyFileName + "\" is apply.");
			}
		} catch (Exception err) {
			DefaultLogger.warn(err.getMessage());
			DefaultLogger.warn("No policy file is apply !");
		}
	}

	/**
	 * ReSetup class with new definition
	 *
	 * @param name class name
	 * @return class
	 */
	public Class reloadClass(String name) {
		// A reload bypasses the class cache both for reading and for storing.
		return loadClass(name, true);
	}

	/**
	 * Setup class with new or used classloader
	 *
	 * @param name class name
	 * @return class
	 */
	public Class loadClass(String name) {
		return loadClass(name, false);
	}

	/**
	 * Setup class with new or used classloader
	 *
	 * @param name class name
	 * @return class
	 */
	private Class loadClass(String name, boolean reload) {

		// getCacheClass builds the cache and reads the caching mode on first use.
		_classCache = getCacheClass();

		if (!reload) {
			if (modeCacheClass) {

				// With caching on, a hit returns the stored class; a miss loads through the loader
				// and stores the result under the name.
				if (_classCache.containsCache(name)) {
					if (DefaultLogger.isDebugEnabled()) {
						DefaultLogger.debug("LoadClass from cache :'" + name + "'");
					}
					return _classCache.checkCache(name);
				}
				Class cl = getClassFromClassLoader(name);
				_classCache.addCache(name, cl);
				if (DefaultLogger.isDebugEnabled()) {
					DefaultLogger.debug("LoadClass from ClassLoader. CLass added to cache :'" + name + "'");
				}
				return cl;
			}
			// With caching off every call goes to the class loader.
			Class cl = getClassFromClassLoader(name, reload);
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("LoadClass from ClassLoader without cache :'" + name + "'");
			}
			return cl;
		}
		Class cl = getClassFromClassLoader(name, reload);
		if (DefaultLogger.isDebugEnabled()) {
			DefaultLogger.debug("LoadClass from ClassLoader without cache :'" + name + "'");
		}
		return cl;
	}

	private Class<?> getClassFromClassLoader(String name) {
		return getClassFromClassLoader(name, false);
	}

	/**
	 * Uses the TAFJ loader when one was built, else this class's own loader.
	 * ClassNotFoundException and ClassFormatError are swallowed and give null, so callers must
	 * handle a null class.
	 */
	private Class<?> getClassFromClassLoader(String name, boolean reload) {
		Class cl = null;
		try {
			if (_classloader != null) {
				if (reload) {
					cl = _classloader.reloadClass(name);
				} else {
					cl = _classloader.loadClass(name);
				}
			} else {
				cl = this.getClass().getClassLoader().loadClass(name);
			}
		} catch (ClassFormatError | ClassNotFoundException err) {
		}
		return cl;
	}

	/**
	 * Retrieve instance of cache class
	 *
	 * @return object
	 */
	public CacheClass getCacheClass() {
		// Built lazily; the flag is read from getInstance(), the instance for the calling thread's
		// id.
		if (_classCache == null) {
			_classCache = new CacheClass();
			modeCacheClass = getInstance().getProperty("temn.tafj.runtime.use.cache.class", false);
		}
		return _classCache;
	}

	/**
	 * Get the configuration file named in the .default file
	 *
	 * @return File
	 */
	public File getDefaultConfigFile() throws Exception {

		// try to get lib name from text file .default (should only contain a
		// line of text with only the lib name)
		File temnDefaultFile = new File(_homeConf, ".default");
		// The file must exist and be readable; its first line, trimmed, names a file in conf, with
		// ".properties" added when missing, e.g. "proj" gives conf/proj.properties.
		if (temnDefaultFile.exists() && temnDefaultFile.canRead()) {
			String fName = "";
			try {
				BufferedReader fr = new BufferedReader(new FileReader(temnDefaultFile));
				fName = fr.readLine();
				if (fName != null) {
					fName = fName.trim();
					if (!fName.endsWith(".properties")) {
						fName = fName + ".properties";
					}
				}
				fr.close();
			} catch (Exception err) {
				throw new Exception(
						"The default file :'" + temnDefaultFile.getAbsolutePath() + "' cannot be read.");
			}
			// Test if the config file from text is ok.
			File f = new File(_homeConf, fName);
			if (f.exists()) {
				return f;
			}
			// Thrown when .default names a file that is not in conf.
			throw new Exception("The property file :'" + f.getAbsolutePath() + "' doesn't exist.");

		}
		throw new Exception(
				"The default file :'" + temnDefaultFile.getAbsolutePath() + "' doesn't exist.");

	}

	/**
	 * Initialize Class Loader
	 */
	private void initClassLoader(boolean systemLoader) {

		// Create a new class loader
		URL[] urls;

		// test if tafj in application server
		// check if defined in tafj properties
		boolean appServerMode = Boolean
				.valueOf(this.getProperty(TAFJPropertyDefinition.APPSERVER_MODE));

		// App server mode and context-loader mode both return before a loader is built, so
		// _classloader stays null, no jars are added and loadClass falls back to this class's
		// loader.
		if (appServerMode) {
			DefaultLogger.info("App Server Mode : " + appServerMode);
			return;
		}

		// check if defined in tafj properties
		boolean useContextClassloader = Boolean
				.valueOf(this.getProperty(TAFJPropertyDefinition.RUNTIME_CONTEXT_CLASSLOADER));

		if (useContextClassloader) {
			DefaultLogger.info("useContextClassloader Mode : " + useContextClassloader);
			return;
		}

		// read the custom classloader
		String customClassLoader = getProperty("temn.tafj.runtime.custom.classloader", "jClassLoader");

		// define default URL for the classloader
		URL u = null;

		DefaultLogger.info("App Server Mode : " + appServerMode);
		try {
			// The base URL is the classes folder from configuration or the constant default; a
			// malformed path is only logged.
			u = new File(this.getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR))
					.toURI().toURL();
		} catch (MalformedURLException e) {
			DefaultLogger.error("The path : '" + this.getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR)
					+ "' defined in the configuration seems to be wrong. PLease review.");
		}

		urls = new URL[] { u };

		// "jEncryptLoader" in any letter case picks the encrypting loader, any other value the
		// default one; both get this class's loader as parent.
		if (customClassLoader.equalsIgnoreCase("jEncryptLoader")) {
			_classloader = new jEncryptLoader(urls, this.getClass().getClassLoader());
		} else {
			_classloader = new jClassLoader(urls, this.getClass().getClassLoader());
		}

		// "tafj.home" was stored by findHome during tafjSystemInit, which is why the loader can
		// only be built after it.
		String tafjHome = getProperty("tafj.home");

		String classesPath = this.getProperty("temn.tafj.runtime.classpath", "");
		// Additions run in this order: runtime classpath, jars under home/ext, extended classpath,
		// then the precompile folder.
		addPathToClassloader(classesPath, systemLoader);

		// Added Custom Jars To ClassLoader
		File extDir = new File(tafjHome, "ext");
		if (extDir.exists() && extDir.isDirectory()) {
			DefaultLogger.info("Init ClassLoader for TAFJ (add Jars To ClassLoader from TAFJ_HOME\\ext)");
			addJarsToClassLoader(extDir, systemLoader);
		}

		// Added extended tafj classpath
		classesPath = this.getProperty("temn.tafj.runtime.extended.classpath", "");
		addPathToClassloader(classesPath, systemLoader);

		// Added precompiled classes directory
		classesPath = this.getProperty("temn.tafj.directory.precompile", "");
		// The precompile folder always goes to the TAFJ loader, whatever systemLoader says.
		addPathToClassloader(classesPath, false);
	}

	private void addPathToClassloader(String classesPath, boolean systemLoader) {
		// Entries are split on the platform path separator, e.g. "a.jar:lib" on Unix adds a.jar
		// and the lib folder tree; missing or unreadable entries are skipped without a message.
		if (classesPath.length() > 0) {

			StringTokenizer stk = new StringTokenizer(classesPath, File.pathSeparator);

			while (stk.hasMoreTokens()) {
				String tk = stk.nextToken();
				File fquery = new File(tk);
				// If exist or if a readable
				if (fquery.exists() && fquery.canRead()) {
					addJarsToClassLoader(fquery, systemLoader);
				}
			}
		}
	}

	/**
	 * Initialize class loader for Plugin in Eclipse
	 */
	public void initPluginClassLoader() {
		// The loader is built first with systemLoader false, then the jars under home/lib are
		// added to it; if no loader was built, those adds do nothing.
		initClassLoader(false);
		String tafjHome = getProperty("tafj.home");
		File currentProjectJarLibrary = new File(tafjHome, "lib");
		if (currentProjectJarLibrary.exists() && currentProjectJarLibrary.isDirectory()) {
			DefaultLogger.info("Init ClassLoader for Eclipse/DS (add Jars To ClassLoader from TAFJ_HOME\\lib)");
			this.addJarsToClassLoader(currentProjectJarLibrary, false);
		}

	}

	private void addJarsToClassLoader(File jarsLocation, boolean systemLoader) {
		// A folder is added itself as a URL, then each subfolder, .jar and .zip inside it
		// recursively; other files are skipped. Example: ext with a.jar and sub/b.zip adds ext,
		// a.jar, sub and sub/b.zip.
		if (jarsLocation.isDirectory()) {
			File[] list = jarsLocation.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return true;
					}

					if (pathname.getName().endsWith(".jar")) {
						return true;
					}
					if (pathname.getName().endsWith(".zip")) {
						return true;
					}
					return false;
				}
			});

			if (systemLoader) {
				addJarToSystemClassLoader(jarsLocation);
				DefaultLogger.info("Loaded in System CLassLoader : " + jarsLocation);
			} else {
				addJarToClassLoader(jarsLocation);
				DefaultLogger.info("Loaded in TAFJ ClassLoader : " + jarsLocation);
			}

			for (File file : list) {
				addJarsToClassLoader(file, systemLoader);
			}
		} else {

			if (systemLoader) {
				addJarToSystemClassLoader(jarsLocation);
				DefaultLogger.info("Loaded in System CLassLoader : " + jarsLocation);
			} else {
				addJarToClassLoader(jarsLocation);
				DefaultLogger.info("Loaded in TAFJ ClassLoader : " + jarsLocation);
			}
		}
	}

	/**
	 * Add a jar or directory to the system class loader
	 *
	 * @param jar path to jar
	 */
	private void addJarToSystemClassLoader(File jar) {

		// From Java 9 on the system loader is no URLClassLoader: the jar goes to the TAFJ loader,
		// the one that loads the routines.
		if (!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader)) {
			addJarToClassLoader(jar);
			return;
		}
		URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class<URLClassLoader> cls = URLClassLoader.class;

		try {
			// addURL is protected on URLClassLoader, so it is reached by reflection with
			// setAccessible; any failure is logged and the jar is not added.
			Method method = cls.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			method.invoke(loader, jar.toURL());
		} catch (Exception err) {
			DefaultLogger.error("Error while adding jar to System CLassLoader loader", err);
		}
	}

	/**
	 * Add a jar or directory to the TAFJ class loader
	 *
	 * @param jar path to jar
	 */
	private void addJarToClassLoader(File jar) {

		// Does nothing when no TAFJ loader was built, e.g. in app server or context-loader mode.
		if (_classloader != null) {
			URL url = null;

			try {
				url = jar.toURI().toURL();
				_classloader.addURL(url);
			} catch (MalformedURLException e) {
				DefaultLogger.error("The path : '" + jar
						+ "' defined in the configuration seems to be wrong. PLease review.");
			}
		}
	}

	/**
	 * Retrieve System environment
	 */
	public String getEnv(String name) {
		// Reads only the OS environment, not the configuration; the branches differ only in debug
		// logging.
		String value = null;
		value = System.getenv(name);

		if (value == null) {
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("The environment variable '" + name
						+ "' doesn't exist in the System.Env, a NULL value is used.");
			}
		} else {
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("The environment variable '" + name + "'='" + value
						+ "'is read from the System Environment.");
			}
		}
		return value;
	}

	/**
	 * Retrieve System environment
	 */
	public String getEnv(String name, String defaultValue) {
		String value = null;
		value = System.getenv(name);
		// The default is used only when the variable is absent; an empty value is returned as it
		// is.
		if (value == null) {
			value = defaultValue;
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("The environment variable '" + name
						+ "' doesn't exist in the System.Env, the default value '" + defaultValue + "' is used.");
			}
		} else {
			if (DefaultLogger.isDebugEnabled()) {
				DefaultLogger.debug("The environment variable '" + name + "'=" + "'" + value
						+ " 'is read from the System Environment.");
			}
		}
		return value;
	}

	/**
	 * Retrieve property from configuration
	 */
	public String getProperty(TAFJPropertyDefinition property) {
		Objects.requireNonNull(property);
		// Falls back to the definition's own default, then passes through decryptKey like the
		// string overloads.
		String value = this.configuration.getProperty(property.getKey(), property.getDefaultValue());
		return decryptKey(property.getKey(), value);
	}

	/**
	 * Set property to the configuration
	 */
	public void setProperty(TAFJPropertyDefinition property, String value) {
		Objects.requireNonNull(property);
		this.configuration.setProperty(property.getKey(), value);
	}

	/**
	 * Retrieve property from configuration
	 */
	public String getProperty(String name, String defaultValue) {
		// Goes through decryptKey, so password keys come back decrypted and "utf8" comes back as
		// "UTF-8".
		return decryptKey(name, this.configuration.getProperty(name, defaultValue));
	}

	/**
	 * Retrieve property from configuration
	 */
	public String getProperty(String name) {
		return decryptKey(name, this.configuration.getProperty(name));
	}
	
	private String decryptKey(String key, String value) {
		
		// The JDBC password is decrypted with a key found at the configured location or, by
		// default, in the conf folder; for an empty value no location is looked up and null is
		// passed.
		if (key.equals("temn.tafj.jdbc.password")) {
			String keyLocation = null;
			if (!value.isEmpty()) {
				// This read re-enters decryptKey under a key with no special handling, so it
				// returns the configured value unchanged.
				keyLocation = getInstance().getProperty("temn.tafj.db.password.encrypt.key.location");
				if(keyLocation==null)
					keyLocation = getInstance().getConfFolder().getAbsolutePath();
			}
			value = tCrypt.decrypt(value, keyLocation);
		}
		if (key.equals("temn.tafj.jdbc.ro.passwords")) {
			String keyLocation = null;
			StringBuilder sb = new StringBuilder();
			if (!value.isEmpty()) {
				keyLocation = getInstance().getProperty("temn.tafj.db.password.encrypt.key.location");
				if(keyLocation==null)
					keyLocation = getInstance().getConfFolder().getAbsolutePath();
			}
			// Each comma-separated entry, surrounding spaces ignored, is decrypted on its own and
			// rejoined with plain commas, e.g. "a , b" gives decrypt(a) + "," + decrypt(b).
			String[] allPasswords = value.split("\\s*,\\s*");
			for (String password : allPasswords) {
				sb.append(tCrypt.decrypt(password, keyLocation));
				sb.append(",");
			}
			value = sb.toString();
			// Removes the comma appended after the last entry.
			value = value.substring(0, value.length() - ",".length());
		}
		
		// Any key whose value is exactly "utf8" comes back as "UTF-8", so charset properties
		// accept both spellings.
		if ("utf8".equals(value)) {
			value = "UTF-8";
		}
		
		return value;
	}

	/**
	 * Retrieve property from configuration
	 */
	public double getProperty(String name, double defaultValue) {
		// The typed overloads go straight to the configuration with no decryption or "utf8"
		// mapping.
		return this.configuration.getProperty(name, defaultValue);
	}

	/**
	 * Retrieve property from configuration
	 */
	public long getProperty(String name, long defaultValue) {
		return this.configuration.getProperty(name, defaultValue);
	}

	/**
	 * Retrieve property from configuration
	 */
	public boolean getProperty(String name, boolean defaultValue) {
		return this.configuration.getProperty(name, defaultValue);
	}

	/**
	 * Retrieve property from configuration
	 */
	public int getProperty(String name, int defaultValue) {
		return this.configuration.getProperty(name, defaultValue);
	}

	/**
	 * Set property to the configuration
	 */
	public void setProperty(String name, String value) {
		this.configuration.setProperty(name, value);
	}

	/**
	 * Search in arguments group
	 *
	 * @param args      Text
	 * @param name      Group name
	 * @param getOption Get option parameter
	 * @return Returns value
	 */
	public String searchInArguments(String[] args, String name, boolean getOption) {
		// Returns the token after the first exact match of name, e.g. {"-x", "-cf", "p"} with
		// "-cf" gives "p"; no match or a match in last place gives null. With getOption true the
		// name itself is returned as a presence flag.
		int i = 0;
		String parameter = null;

		if (args != null) {
			while (i < args.length) {
				if (args[i++].equals(name)) {
					if (getOption)
						return name;
					if (i < args.length) {
						parameter = args[i++];
					}
					break;
				}
			}
		}
		return parameter;
	}

	/**
	 * Check the file
	 *
	 * @param file to check
	 * @return File
	 */
	public File checkFile(File file) throws Exception {
		// A missing path falls back to the same file name in conf, e.g. "/tmp/tafj.policy" to
		// conf/tafj.policy, and the file actually found is returned.
		if (!file.exists()) {
			File f = new File(_homeConf, file.getName());
			if (!f.exists()) {
				throw new Exception("The file '" + file.getAbsolutePath() + "' doesn't exist !");
			} else {
				file = f;
			}
		}
		if (file.isDirectory()) {
			throw new Exception("The file '" + file.getAbsolutePath() + "' is not a file !");
		}
		if (!file.canRead()) {
			throw new Exception("The file '" + file.getAbsolutePath() + "' cannot be read !");
		}
		return file;
	}

	public File getConfigFileLoc() {
		return configuration.getConfigurationFile();
	}

	/**
	 * Checks the Java version
	 *
	 * @throws RuntimeException (all) JVM does not meet minimum requirements
	 */
	private double checkJRE() {
		// The spec version is compared as a double: "1.8" gives 1.8 and passes, "11" gives 11.0,
		// and an unparseable value gives 0.0 and fails.
		double minVer = 1.8;
		double jvmVer = getJavaVersion();
		if (jvmVer<minVer) {
			System.out.println("ERROR : Java version " + minVer + " or above required. Please correct.");
			throw new RuntimeException("ERROR : Java version " + minVer + " or above required. Please correct.");
		}

		return jvmVer;
	}

	/**
	 * Checks for existence of JDK
	 *
	 * @throws RuntimeException JAVA_HOME is not a JDK
	 */
	public void checkJDK() {
		// The JDK check looks for the javac main class through this class's loader.
		if (!IsJDK()) {
			System.out.println("ERROR : JDK required, but JRE detected. Please correct.");
			throw new RuntimeException("ERROR : Java version 1.8 or above required. Please correct.");
		}
	}

	/**
	 * Return System Java version Note: The first version of the release number is "1". In releases after 1.0 the second
	 * number is incremented by 1 if there are major new features or incompatible changes. The third identifier is
	 * incremented by 1 if there are minor changes or bug fixes in a release. The fourth identifier with "ea" means this
	 * is an early access release.
	 *
	 * @return double representation of the Java specification version
	 * @see System.getProperty("java.specification.version")
	 */
	public double getJavaVersion() {
		String specVer = System.getProperty("java.specification.version");
		double dSpecVer = 0.0;
		try {
			dSpecVer = Double.parseDouble(specVer);
		} catch (Exception e) {
			System.out.println("ERROR : VersionManager failed to get the java specification version.");
		}
		return dSpecVer;
	}

	/**
	 * @return true if this is a JDK
	 */
	private boolean IsJDK() {
		boolean jdk = false;
		try {
			jdk = (getClass().getClassLoader().loadClass("com.sun.tools.javac.Main") != null);
		} catch (ClassNotFoundException ignore) {
			jdk = false;
		}
		return jdk;
	}

	/**
	 * Reset the TAFJSystem instance of the given project and remove the temn.tafj.* properties
	 *
	 * @param projectUniqueId The uniqueId representing the TAFJSystem instance
	 */
	public static void cleanSystemProperties(int projectUniqueId) {
		// Sets the calling thread's id first so the right instance is picked; reset(false) then
		// cleans only when its configuration has changed.
		setProjectUniqueId(projectUniqueId);
		getInstance().cleanSystemProperties(false);
	}

	public static void cleanSystemProperties() {
		getInstance().cleanSystemProperties(false);
	}

	public void cleanSystemProperties(boolean force) {
		// Runs on this instance even though reset has already removed it from the map.
		if (reset(force)) {
			try {
				// Iterates over a clone so removing keys from the live properties does not disturb
				// the enumeration; only keys starting with "temn.tafj." are removed.
				Hashtable<?, ?> h = (Hashtable<?, ?>) getProperties().clone();
				Enumeration<?> enumer = h.keys();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					if (key.startsWith("temn.tafj.")) {
						getProperties().remove(key);
					}
				}
			} catch (RuntimeException err) {
				DefaultLogger.error("Cannot clean the System.properties : ", err);
			}
		}
	}

	/**
	 * Get the list of TAFJ projects
	 *
	 * @return List of project names
	 */
	public static List<String> getTAFJProjects() {

		// The default project comes first, then every other .properties file in conf except
		// TAFJTrace.* files and the default's own name. Example: .default says "proj" and conf
		// holds proj.properties, test.properties and TAFJTrace.properties, giving [proj, test].
		List<String> listProject = new ArrayList<>();

		// Adding default project if any
		String defaultProject = null;

		try {
			File defaultConfig = getInstance().getDefaultConfigFile();
			defaultProject = defaultConfig.getName().substring(0,
					defaultConfig.getName().indexOf(".properties"));
			listProject.add(defaultProject);
		} catch (Exception e) {
		}

		// Add all other project in tafj properties directory
		for (File project : getInstance().getConfFolder().listFiles()) {

			if (project.getName().endsWith(".properties")
					&& !project.getName().startsWith("TAFJTrace.")) {
				String projectName = project.getName().substring(0,
						project.getName().indexOf(".properties"));

				if (projectName.length() > 0 && !projectName.equals(defaultProject)) {
					listProject.add(projectName);
				}
			}
		}

		return listProject;
	}

	/**
	 * Retrieve configuration properties
	 *
	 * @return Configuration Properties
	 */
	public Properties getProperties() {
		return this.configuration.getProperties();
	}

	/**
	 * Return class loader for TAFJ
	 */
	public ClassLoader getClassLoader() {
		// Null in app server or context-loader mode, where no TAFJ loader is built.
		return (ClassLoader) _classloader;
	}

	/**
	 * @return TAFJHome path
	 */
	@Override
	public String getPathTAFJHome() {
		return _home.getAbsolutePath();
	}

	/**
	 * @return Java home path
	 */
	public String getPathJAVAHome() {
		return _homeJava.getAbsolutePath();
	}

	/**
	 * @return TAFJ config path
	 */
	@Override
	public String getPathTAFJHomeConfig() {
		return _homeConf.getAbsolutePath();
	}

	/**
	 * @return TAFJ properties file path
	 */
	@Override
	public String getPathTAFJHomePropertiesFile() {
		return configuration.getConfigurationFile().getAbsolutePath();
	}

	/**
	 * @return TAFJ Log path
	 */
	@Override
	public String getPathLogTAFJ() {
		if (TAFJConfigurationFactory.isMultitenant() && TenantContext.getTenantId() != null
				&& !TenantContext.getTenantId().equals("master")) {
			// Same tenant rule as getLogDirectory: a tenant other than "master" gets "/" plus its
			// id appended to the base path.
			return loggerHelper.getPathLogTAFJ() + "/" + TenantContext.getTenantId();
		}
		return loggerHelper.getPathLogTAFJ();
	}

	@Override
	public String getPathLogDBTools() {
		if (TAFJConfigurationFactory.isMultitenant() && TenantContext.getTenantId() != null
				&& !TenantContext.getTenantId().equals("master")) {
			return loggerHelper.getPathLogDBTools() + "/" + TenantContext.getTenantId();
		}
		return loggerHelper.getPathLogDBTools();
	}

	/**
	 * @return T24 Log path
	 */
	@Override
	public String getPathLogT24() {
		if (TAFJConfigurationFactory.isMultitenant() && TenantContext.getTenantId() != null
				&& !TenantContext.getTenantId().equals("master")) {
			return loggerHelper.getPathLogT24() + "/" + TenantContext.getTenantId();
		}
		return loggerHelper.getPathLogT24();
	}

	public String getPathLogComo() {
		if (TAFJConfigurationFactory.isMultitenant() && TenantContext.getTenantId() != null
				&& !TenantContext.getTenantId().equals("master")) {
			return loggerHelper.getPathLogComo() + "/" + TenantContext.getTenantId();
		}
		return loggerHelper.getPathLogComo();
	}

	/**
	 * @return Log configuration file path
	 */
	@Override
	public String getPathLogConfigurationFile() {
		return loggerHelper.getPathLogConfigurationFile();
	}

	/**
	 * Get String[] representation of the TAFJ environment
	 *
	 * @return Current parameter of TAFJ engine
	 */
	@Override
	public final String[] getPropertiesCurrent() {
		return getCurrentFendenorProperties();
	}

	/**
	 * @return String hostname
	 */
	@Override
	public final String getHostNameTAFJ() {
		// A "hostname" value in the configuration wins; otherwise the local host name, or an empty
		// string when it cannot be resolved.
		String hostName = getProperty("hostname"); // TAFJ config file
		if (hostName == null) {
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				hostName = new String();
			}
		}
		return hostName;
	}

	@Override
	public final String getHostNameOS() {
		// Always the OS host name, ignoring configuration; an empty string when it cannot be
		// resolved.
		String hostName = new String();
		try {
			// get the OS dependent host name
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException enfe) {
			// NOP
		}
		return hostName;
	}

	/**
	 * @return String TimeZone
	 */
	@Override
	public final String getSettingTimeZone() {
		return TimeZone.getDefault().toString();
	}

	/**
	 * @return String local
	 */
	@Override
	public final String getSettingLocal() {
		return Locale.getDefault().toString();
	}

	/**
	 * @return String processID
	 */
	@Override
	public final String getProcessID() {
		return String.valueOf(processID);
	}

	/**
	 * @return String projectName
	 */
	@Override
	public final String getProjectName() {
		return this.configuration.getProjectName();
	}

	/**
	 * Returns system default class loader
	 *
	 * @return String[] Array of Java class loader
	 */
	@Override
	public final String[] getSystemClassLoader() {
		// Uses the URLs of a URLClassLoader (true of the system loader on Java 8); other loader
		// types fall back to the java.class.path entries.
		ClassLoader cl = this.getClass().getClassLoader();

		// getClassLoader returns null for classes of the bootstrap loader, so the system loader is
		// used then.
		if (cl == null) {
			cl = ClassLoader.getSystemClassLoader();
		}
		if (!(cl instanceof URLClassLoader)) {
			// Example: java.class.path "a.jar:b.jar" on Unix gives {"a.jar", "b.jar"}.
			return System.getProperty("java.class.path", "").split(File.pathSeparator);
		}
		URL[] myres = ((URLClassLoader) cl).getURLs();
		String[] sRet = new String[myres.length];
		int i = 0;

		for (URL u : myres) {
			sRet[i++] = u.getFile();
		}

		return sRet;
	}

	/**
	 * Returns the configuration properties starting with "temn." as String[], hiding database credentials
	 *
	 * @return String[] with the properties
	 */
	public String[] getCurrentFendenorProperties() {
		// Only keys starting with "temn." are listed, sorted by name; the credential keys below
		// are masked whatever their value, and a null value shows as empty.
		Properties p = this.getProperties();
		Enumeration<Object> en = p.keys();

		ArrayList<String> ali = new ArrayList<>();
		while (en.hasMoreElements()) {
			String sKey = (String) en.nextElement();
			if (sKey.startsWith("temn.")) {
				ali.add(sKey);
			}
		}
		Object[] keys = ali.toArray();
		String[] sRet = new String[keys.length];
		Arrays.sort(keys);
		try {
			int i = 0;
			for (Object obj : keys) {
				String key = (String) obj;
				// Read through getProperty, so password keys pass through decryptKey before the
				// switch masks them.
				String val = getProperty(key);
				if (key != null) {
					switch (key.trim()) {
					case "temn.tafj.jdbc.url":
					case "temn.tafj.jdbc.username":
					case "temn.tafj.jdbc.password":
					case "temn.tafj.jdbc.ro.urls":
					case "temn.tafj.jdbc.ro.usernames":
					case "temn.tafj.jdbc.ro.passwords":
					case "temn.tafj.jdbc.api.username":
					case "temn.tafj.jdbc.api.password":
						sRet[i++] = key.trim() + " = **********";
						break;
					default:
						sRet[i++] = key.trim() + " = "
								+ (val == null ? new String() : val.trim());
						break;
					}
				}
			}
		} catch (Exception err) {
			DefaultLogger.error("Cannot read properties form System.properties : ", err);
		}
		return sRet;
	}

	public String getCoreVersion() {

		String classLocation = null;
		String version = null;

		try {
			// The code source location is the jar or folder holding this class; the reflection
			// fallback runs only when this lookup throws.
			classLocation = new File(TAFJSystem.class.getProtectionDomain().getCodeSource().getLocation().getPath())
					.getAbsolutePath();
		} catch (Exception ignore) {
			// Nothing to do, the reflection lookup below is tried instead
		}
		
		if (classLocation == null) {
			try {
				// Fall back to asking the runtime class for its location through reflection
				Class<?> jRuntimeClass = loadClass("com.fendenor.tafj.runtime.jRunTime");
				Object runtimeObject = jRuntimeClass.newInstance();
				Method classLocationMethod = jRuntimeClass.getMethod("getClassLocation", (Class<?>[]) null);
				classLocation = (String) classLocationMethod.invoke(runtimeObject, (Object[]) null);
			} catch (Exception ignore) {
				// Nothing to do, the jar can't be found
			}
		}

		if (classLocation != null) {
			// Anything after ".jar" is cut, e.g. "/opt/t/lib/core.jar!/x" gives
			// "/opt/t/lib/core.jar".
			if (!classLocation.endsWith(".jar") && classLocation.contains(".jar"))
				classLocation = classLocation.substring(0, classLocation.indexOf(".jar") + 4);
			int sub = -1;
			if (classLocation.contains("file:/")) {
				// For "file:/x" the index plus 5 keeps the leading slash, giving "/x"; for
				// "file:\x" plus 6 drops the backslash.
				sub = classLocation.indexOf("file:/") + 5;
			}
			if (classLocation.contains("file:\\")) {
				sub = classLocation.indexOf("file:\\") + 6;
			}
			if (sub != -1) {
				classLocation = classLocation.substring(sub);
			}

			StringTokenizer stk;

			try {
				JarFile jarFile = new JarFile(new File(classLocation));
				// This part gets the file version.xml inside the jar.
				JarEntry ze = jarFile.getJarEntry("version.xml");
				if (ze != null) {
					InputStream xmlIs = jarFile.getInputStream(ze);
					InputStreamReader inr = new InputStreamReader(xmlIs);
					@SuppressWarnings("resource")
					BufferedReader br = new BufferedReader(inr);
					String line = null;
					while ((line = br.readLine()) != null) {
						// A line with "branch" is split on whitespace; the 3rd token holds
						// branch="..." and the 5th rev="...", and the substrings strip the name,
						// '=' and quotes. Example <info x="1" branch="main" y="2" rev="42" />
						// gives "main.42"; a later matching line overwrites it.
						if (line.contains("branch")) {
							stk = new StringTokenizer(line);

							stk.nextToken();
							stk.nextToken();

							String branch = stk.nextToken();
							branch = branch.substring("branch".length() + 2, branch.length() - 1);

							stk.nextToken();

							String rev = stk.nextToken();
							rev = rev.substring("rev".length() + 2, rev.length() - 1);

							version = branch + "." + rev;
						}
					}
					br.close();
					jarFile.close();
				}
			} catch (Exception e) {
			}

		} else {
			// "Undefined" only when no location was found; a jar that cannot be read or has no
			// version entry gives null.
			version = "Undefined";
		}

		return version;
	}

	public boolean isJdbcConfiguration() {
		return this.configuration.isJdbcConfiguration();
	}

	public String getConfigurationId() {
		return this.configuration.getConfigurationId();
	}

	public LocalDateTime getCurrentConfigurationVersion() {
		return this.configuration.getCurrentConfigurationDate();
	}

	public LocalDateTime getLatestConfigurationVersion() {
		return this.configuration.getLastUpdatedDate();
	}

	public Object getXMLTransformer(String xsl, StreamSource xlsSource, int poolSize)
			throws TransformerConfigurationException {

		// Created under this instance's lock with a second check, so concurrent first callers
		// share one factory and one encrypter.
		ConcurrentHashMap<Object, Object> cache = (ConcurrentHashMap<Object, Object>) caches
				.get(XMLTOXML);
		if (cache == null) {
			synchronized (this) {
				cache = (ConcurrentHashMap<Object, Object>) caches.get(XMLTOXML);
				if (cache == null) {
					cache = initXMLTransformerCache();
				}
			}
		}

		if (cache != null) {
			StringEncrypter encryptor = (StringEncrypter) cache.get(TRANSFORMER_ENCRYPTER);
			// The stylesheet text is encrypted to form the key, so the same text always maps to
			// one entry.
			xsl = encryptor.encrypt(xsl);

			// A pool size above 1 gives a pool built once per key; 1 or less gives one shared
			// Transformer built once per key. Later calls with the same key get the stored object
			// and their source and size are not used.
			if (poolSize > 1) {
				XMLTransformerPool pool = (XMLTransformerPool) cache.get(xsl);
				if (pool == null) {
					synchronized (this) {
						pool = (XMLTransformerPool) cache.get(xsl);
						if (pool == null) {
							pool = new XMLTransformerPool(poolSize,
									(TransformerFactory) cache.get(TRANSFORMER_FACTORY), xlsSource);
							cache.put(xsl, pool);
						}
					}
				}
				return pool;
			} else {
				Transformer transformer = (Transformer) cache.get(xsl);
				if (transformer == null) {
					synchronized (this) {
						transformer = (Transformer) cache.get(xsl);
						if (transformer == null) {
							TransformerFactory factory = (TransformerFactory) cache
									.get(TRANSFORMER_FACTORY);
							transformer = factory.newTransformer(xlsSource);
							cache.put(xsl, transformer);
						}
					}
				}
				return transformer;
			}
		}

		throw new TransformerConfigurationException("Error creating XML transformer cache");
	}

	public TransformerFactory getXMLTransformerFactory() {
		ConcurrentHashMap<Object, Object> cache = (ConcurrentHashMap<Object, Object>) caches
				.get(XMLTOXML);
		if (cache == null) {
			synchronized (this) {
				cache = (ConcurrentHashMap<Object, Object>) caches.get(XMLTOXML);
				if (cache == null) {
					cache = initXMLTransformerCache();
				}
			}
		}

		// Uses the same lazily built cache as getXMLTransformer, so both share one factory.
		return (TransformerFactory) cache.get(TRANSFORMER_FACTORY);
	}

	private ConcurrentHashMap<Object, Object> initXMLTransformerCache() {
		ConcurrentHashMap<Object, Object> cache = new ConcurrentHashMap<>();
		cache.put(TRANSFORMER_FACTORY, TransformerFactory.newInstance());
		cache.put(TRANSFORMER_ENCRYPTER, new StringEncrypter(XMLTOXML, 1073741856));
		caches.put(XMLTOXML, cache);
		return cache;
	}

	public List<String> getTenantIds() {
		if (TAFJConfigurationFactory.isMultitenant()) {
			// In multitenant mode the configuration is cast to the multitenant type; otherwise
			// null.
			return ((MultiTenantConfiguration) configuration).getTenantIds();
		}
		return null;
	}

	public Map<String, String> getTenantsAuthenticationRoles() {
		if (TAFJConfigurationFactory.isMultitenant()) {
			return ((MultiTenantConfiguration) configuration)
					.getTenantsProperty(TAFJPropertyDefinition.APPSERVER_AUTHENTICATION_TENANT_ROLE.getKey());
		}
		return null;
	}

	public boolean tenantValidation(String tenantId) {
		// A null tenant list, as in single-tenant mode, means no id is valid.
		return getTenantIds() != null && getTenantIds().contains(tenantId);
	}

	@Override
	public boolean isMultiTenant() {
		return TAFJConfigurationFactory.isMultitenant();
	}

	@Override
	public String[] getMultiTenantList() {
		List<String> tenantIds = getTenantIds();
		if (tenantIds != null) {
			return tenantIds.toArray(new String[0]);
		}
		return null;
	}
	
	public ConcurrentHashMap<Object, Object> getTSAHolderCache() {
		// Built once per instance under its lock; after removeAllCaches the next call creates a
		// new empty map.
		ConcurrentHashMap<Object, Object> cache = (ConcurrentHashMap<Object, Object>) caches.get(TSA_HOLDER_CACHE);
		if (cache == null) {
			synchronized (this) {
				cache = (ConcurrentHashMap<Object, Object>) caches.get(TSA_HOLDER_CACHE);
				if (cache == null) {
					cache = new ConcurrentHashMap<Object, Object>();
					caches.put(TSA_HOLDER_CACHE, cache);
				}
			}
		}
		return cache;
	}

}
