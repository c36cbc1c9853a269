/*
 * Runs as the application's single management bean. At deployment it initialises the runtime and
 * applies configuration. It then optionally starts an idle-session cleaner and a periodic
 * server-registration broadcast, warms up processing EJBs and launches a phantom task. At undeploy
 * it logs sessions off and cancels both schedules. Session operations query the platform MBean
 * server for session MBeans and invoke their operations or attributes. Settings come from resource
 * injection, then overrideApplicationConfiguration, then per-call property lookups, so overrides
 * must be applied before anything is scheduled. The two ScheduledFuture fields and the server
 * registry are state shared by the start, stop and status methods.
 */
package com.fendenor.tafj.ee.management;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.executor.ExecutorServiceFactory;
import com.fendenor.tafj.common.util.AutoCleanCache;
import com.fendenor.tafj.common.util.StampedData;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.logging.helper.LoggerHelper;
import com.fendenor.tafj.logging.helper.LoggerHelperFactory;
import com.fendenor.tafj.sb.JSessionDetails;
import com.fendenor.tafj.sb.JSessionManagementBean;
import com.fendenor.tafj.sb.JSessionManagementBeanLocal;
import com.fendenor.tafj.sb.ManagementMessage;
import com.fendenor.tafj.sb.ManagementMessageType;
import com.fendenor.tafj.sb.OFSProcessingBeanLocal;
import com.fendenor.tafj.sb.ServerId;
import com.fendenor.tafj.sb.T24Server;

import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.AsyncResult;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Created eagerly at deployment as one shared instance, so startup runs before any client call;
 * bean-managed transactions mean the container opens no transaction around these methods.
 */
@Startup
@Singleton
@TransactionManagement(TransactionManagementType.BEAN)
public class TafjManagementBean implements JSessionManagementBean, JSessionManagementBeanLocal {
	/**
	 * Cache of known servers keyed by server id, created only by startUpServerRegistrationInternal
	 * with an entry lifetime of registrationExpiration seconds; it stays null while registration
	 * has never started, which getServerRegistry and registerServer test for.
	 */
	private AutoCleanCache<T24Server> serverRegistry = null;
	/**
	 * Container context used for JNDI lookups of warmup EJBs and for the caller principal written
	 * to audit log lines.
	 */
	@Resource
	EJBContext context;
	/**
	 * Collaborator that publishes management messages and runs phantom messages, returning a
	 * Future for each phantom run.
	 */
	@EJB
	ManagementMessageBuilder messageBuilder;

	// session log off configuration
	private String serviceName = "management";
	
	@Resource(name = "logoffBatchSessionOnDestroy")
	private boolean logoffBatchSessionOnDestroy = true;
	
	@Resource(name = "logoffOnLineSessionOnDestroy")
	private boolean logoffOnLineSessionOnDestroy = false;
	
	// on line session idle detection configuration
	@Resource(name = "shutdownIdleOnLineSession")
	private boolean shutdownIdleOnLineSession = true;
	
	/**
	 * Idle limit in seconds. It is both the cleaner's scheduling period and, times 1000, the idle
	 * limit in milliseconds passed to each session's shutdownIfIdle; it is raised to
	 * minIdleThreshold when the cleaner starts.
	 */
	@Resource(name = "idleOnLineSessionThreshold")
	private long idleOnLineSessionThreshold = 3600;
	
	// ejb warmup configuration
	@Resource(name = "ejbWarmup")
	private String ejbWarmup = null;
	
	/**
	 * When true, warmup waits on each warmup future up to warmupTimeout; when managedWarmup is
	 * true it only produces a warning.
	 */
	@Resource(name = "synchronousWarmup")
	private Boolean synchronousWarmup = false;
	
	/**
	 * When true, warmup tasks are handed to the managed executor service instead of being run on
	 * the calling thread.
	 */
	@Resource(name = "managedWarmup")
	private Boolean managedWarmup = false;
	
	/**
	 * Warmup wait limit in seconds, converted to milliseconds in getManagementActionStatus; zero
	 * or negative means waiting without limit.
	 */
	@Resource(name = "warmupTimeout")
	private Long warmupTimeout = 60l;
	
	/**
	 * Seconds to postpone managed warmup tasks; zero or negative submits them at once through
	 * invokeAll.
	 */
	@Resource(name = "warmupDelay")
	private Integer warmupDelay = 0;
	
	// tsa phantom configuration
	@Resource(name = "tsaStart")
	private String tsaStart = null;
	
	/**
	 * The tSA flags mirror the warmup ones: synchronous waits on the phantom future, managed hands
	 * it to the executor service, and delay and timeout are in seconds. synchronousTsaStartup also
	 * drives the public executePhantom(ManagementMessage).
	 */
	@Resource(name = "synchronousTsaStartup")
	private Boolean synchronousTsaStartup = false;
	
	@Resource(name = "managedTsaStartup")
	private Boolean managedTsaStartup = false;
	
	/**
	 * Phantom wait limit in seconds, used by the startup phantom and by
	 * executePhantom(ManagementMessage); for example 20 becomes a 20000 ms wait.
	 */
	@Resource(name = "tsaStartupTimeout")
	private Long tsaStartupTimeout = 20l;
	
	@Resource(name = "tsaStartupDelay")
	private Integer tsaStartupDelay = 0;
	
	// idle detection threshold
	@Resource(name = "minIdleThreshold")
	private long minIdleThreshold = 300;
	
	/**
	 * Time the idle cleaner last began a run; it stays null until the first scheduled run, which
	 * comes one full threshold period after the cleaner starts.
	 */
	private LocalDateTime lastPeriodicCleanerExecution;
	/**
	 * Handle of the repeating idle cleaner; null or done means not running, which lets the start
	 * method schedule a new one.
	 */
	ScheduledFuture<?> shutdownFuture;

	// server registration configuration
	ScheduledFuture<?> registrationFuture;
	
	/**
	 * When true, startup begins the periodic registration broadcast; registerServer can also start
	 * it later through the auto-join property.
	 */
	@Resource(name = "serverRegistration")
	private boolean serverRegistration = false;
	
	/**
	 * Seconds between registration messages. It also sets each message's time to live and is
	 * raised to minRegistrationFrequency on start.
	 */
	@Resource(name = "registrationFrequency")
	private long registrationFrequency = 10;
	
	/**
	 * Floor for registrationFrequency; it is not injected and changes only through its setter.
	 */
	private long minRegistrationFrequency = 1;
	
	/**
	 * Seconds a registry entry lives. Start forces it above registrationFrequency, so an entry
	 * lasts longer than one broadcast period.
	 */
	@Resource(name = "registrationExpiration")
	private long registrationExpiration = 12;

	/**
	 * Id of this server, read once at startup; compared against the target id in logoffSession and
	 * stamped on every JSessionDetails.
	 */
	private String serverId;
	/**
	 * Descriptor of this server sent in each registration message; its session list is refreshed
	 * on every broadcast.
	 */
	private T24Server server;
	// For profiling
	private boolean trackTime = false;

	/**
	 * Assigned here so the field is usable before startup; it is obtained again after
	 * TAFJSystem.init.
	 */
	private Logger logger = LoggerFactory.getLogger("EJB");
	/**
	 * Set when an auto-join attempt in registerServer failed to start registration; once true, no
	 * further auto-join is tried for this bean's lifetime.
	 */
	private boolean registryJoinFailure = false;

	/**
	 * The whole warmup string must be one or more name=count groups, each optionally followed by a
	 * semicolon, with names starting with a letter, underscore or dollar sign. For example
	 * EB_SERVER=8;EB_TEC=4 matches, while EB SERVER=8, =8 or EB_SERVER=x do not.
	 */
	private static final String ejbWarmupPattern = "([a-zA-Z_$][a-zA-Z\\d_$]*=[0-9]+;?)+";

	/**
	 * Runs once when the container creates the singleton. The server descriptor and runtime
	 * initialisation come first and configuration overrides next, because the cleaner,
	 * registration, warmup and phantom steps all read the overridden fields. Every internal step
	 * passes systemInvoke true, since no caller principal exists here to log.
	 */
	@PostConstruct
	public void startup() {
		serverId = ServerId.getInstance().getServerId();

		server = new T24Server(serverId, ServerId.getInstance().getProcessId(), ServerId.getInstance().getHostName(),
				ServerId.getInstance().getIpAddress());

		JMSUtilities.INSTANCE.setApplicationServerMode();// configure JMS helper
															// to connect to
															// App Server
		TAFJSystem.init(new String[0], null); // configure TAFJ

		logger = LoggerFactory.getLogger("EJB");
		logger.debug("TafjManagementBean {} entering startup", serverId);
		// Must run before the flag checks below; a configured shutdownIdleOnLineSession of false,
		// for instance, would otherwise be read too late to stop the cleaner starting.
		overrideApplicationConfiguration();
		logger.info(
				"TafjManagementBean {} logoffBatchSessionOnDestroy {}, logoffOnLineSessionOnDestroy {}, shutdownIdleOnLineSession {}, idleOnLineSessionThreshold {}",
				serverId, logoffBatchSessionOnDestroy, logoffOnLineSessionOnDestroy, shutdownIdleOnLineSession,
				idleOnLineSessionThreshold);

		if (shutdownIdleOnLineSession) {
			startUpIdleSessionPeriodicCleanerInternal(true);
		}
		if (serverRegistration) {
			startUpServerRegistrationInternal(true);
		}

		// The runtime property wins; the ejbWarmup field is only the default used when the
		// property is absent.
		String property = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_EJB_WARMUP.getKey(), ejbWarmup);
		logger.debug("TafjManagementBean ejbWarmup is set to {}", ejbWarmup);
		logger.debug("TafjManagementBean {} is set to {}", TAFJPropertyDefinition.APPSERVER_EJB_WARMUP.getKey(), TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_EJB_WARMUP.getKey()));
		// An absent or empty pattern skips warmup; the boolean result of warmup is not used, so a
		// failed warmup does not stop startup.
		if (property != null && (!property.isEmpty())) {
			warmup(property, synchronousWarmup, warmupTimeout);
		}
		
		// Phantom startup comes after warmup has been triggered.
		executePhantomTSA();
		logger.debug("TafjManagementBean {} startup completed", serverId);
	}
	
	

	/**
	 * Reads each setting from the management service configuration and replaces the field only
	 * when a value is found, so a missing entry keeps the injected or default value. The casts
	 * rely on ConfigurationLoader returning an object of the requested class.
	 */
	private void overrideApplicationConfiguration() {
		logger.debug("TafjManagementBean {} load properties from configuration", serverId);
		Object property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_logoffBatchSessionOnDestroy, Boolean.class);
		if (property != null) {
			logoffBatchSessionOnDestroy = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_logoffOnLineSessionOnDestroy, Boolean.class);
		if (property != null) {
			logoffOnLineSessionOnDestroy = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_shutdownIdleOnLineSession, Boolean.class);
		if (property != null) {
			shutdownIdleOnLineSession = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_idleOnLineSessionThreshold, Long.class);
		if (property != null) {
			idleOnLineSessionThreshold = (Long) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_ejbWarmup, String.class);
		if (property != null) {
			ejbWarmup = (String) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_synchronousWarmup, Boolean.class);
		if (property != null) {
			synchronousWarmup = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_managedWarmup, Boolean.class);
		if (property != null) {
			managedWarmup = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_warmupTimeout, Long.class);
		if (property != null) {
			warmupTimeout = (Long) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_warmupDelay, Integer.class);
		if (property != null) {
			warmupDelay = (Integer) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_tsaStart, String.class);
		if (property != null) {
			tsaStart = (String) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_synchronousTsaStartup, Boolean.class);
		if (property != null) {
			synchronousTsaStartup = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_managedTsaStartup, Boolean.class);
		if (property != null) {
			managedTsaStartup = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_tsaStartupTimeout, Long.class);
		if (property != null) {
			tsaStartupTimeout = (Long) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_tsaStartupDelay, Integer.class);
		if (property != null) {
			tsaStartupDelay = (Integer) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_serverRegistration, Boolean.class);
		if (property != null) {
			serverRegistration = (Boolean) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_registrationFrequency, Long.class);
		if (property != null) {
			registrationFrequency = (Long) property;
		}
		property = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_MANAGEMENT_registrationExpiration, Long.class);
		if (property != null) {
			registrationExpiration = (Long) property;
		}

	}

	/**
	 * Starts the tSA phantom when the runtime property, defaulting to tsaStart, holds a positive
	 * number. Returns false when the property is absent, empty, non-numeric or not above zero, and
	 * otherwise the result of executePhantom.
	 */
	private boolean executePhantomTSA() {
		String property = TAFJSystem.getInstance()
				.getProperty(TAFJPropertyDefinition.APPSERVER_START_TSA.getKey(), tsaStart);
		logger.debug("TafjManagementBean tsaStart is set to {}", tsaStart);
		logger.info("TafjManagementBean property {} is set to '{}'", TAFJPropertyDefinition.APPSERVER_START_TSA.getKey(),
				TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_START_TSA.getKey()));
		if (property != null && (!property.isEmpty())) {
			int phantom = 0;
			try {
				// A non-numeric value such as abc is logged and leaves phantom at 0, so the check
				// below returns false.
				phantom = Integer.valueOf(property);
			} catch (NumberFormatException e) {
				logger.error("TafjManagementBean no tSA triggered, {} must be a numeric value {}", TAFJPropertyDefinition.APPSERVER_START_TSA.getKey(), property);
			}
			if (phantom <= 0) {
			   //No phantom execution requested
			   return false;
			}
			
			// Deferred so the managed path can run it on the executor; the message carries the raw
			// property string, e.g. 2, not the parsed number.
			Callable<Future<?>> callable = () -> {
			logger.debug("Running management action {} for {} tSA",
				ManagementActionType.TSA_START.name(), property);
				ManagementMessage mgtMessage = new ManagementMessage(ManagementMessageType.TSA); 
				mgtMessage.setProperty(property); 
				return messageBuilder.executePhantom(mgtMessage);
			};
			// Uses the tSA settings: only the managed path uses the delay, and only the unmanaged
			// synchronous path uses the timeout.
			return executePhantom(ManagementActionType.TSA_START, callable, managedTsaStartup, synchronousTsaStartup, tsaStartupDelay, tsaStartupTimeout); 
		}
		return false;
	}

	/**
	 * Runs one phantom callable either through the managed executor service or directly on this
	 * thread. Managed runs cannot be waited on, so synchronous only triggers a warning there.
	 */
	private boolean executePhantom(ManagementActionType actionType, Callable<Future<?>> callable, boolean managed, boolean synchronous, int delay, long timeout) { 	
		List<Future<?>> futures = new ArrayList<>();
		if (managed) { 
			List<Callable<Future<?>>> managedTasks = new ArrayList<>(); 
			managedTasks.add(callable); 
			if(synchronous) { 
				logger.warn("TafjManagementBean execute phantom action {} is managed by executor service sync mode is not available", actionType.name());
			}
			return executeAsyncManagementTasks(managedTasks, actionType, delay);
		} else { 
			logger.info("TafjManagementBean execute phantom triggered for action {}", actionType.name());
			try {
				// Unmanaged: the callable runs now and its Future is kept; an exception from the
				// callable itself ends the attempt with false.
				futures.add(callable.call()); 
			} catch (Exception e) {
				logger.error("TafjManagementBeam error executing {} task", actionType.name()); 
				return false; 
			}
			// With synchronous true this waits on the single future for up to timeout seconds.
			return getManagementActionStatus(futures, synchronous, timeout, actionType);
		} 
	}
	 
	
	/**
	 * @param pattern represents the semicolon separated warmup pattern with the following format:
	 * {ejb bean name 1}={number of instances};{ejb bean name 2}={number of instances}
	 * the ejb beans' names cannot be ejb interfaces, names are case sensitive
	 * 
	 * example EB_SERVER=8;EB_TEC=4 this will instantiate 8 instances for EB_SERVER bean and 4 instance
	 * for EB_TEC bean
	 * 
	 * either managed or synchronous execution can be controlled by the synchronous parameter and the
	 * managedWarmup flag; when both are false the execution is asynchronous unmanaged (the main management thread is used)
	 * when managedWarmup is true, the execution will be performed by the appserver executor service<br>
	 * the synchronous flag identify if the management thread has to wait for the warm operation completion
	 * 
	 * @param synchronous
	 *            - true the management thread waits for the operation
	 *            completion
	 * 
	 * @param timeout
	 *            - the time to wait for completion in seconds
	 *            under a synchronous warmup zero or negative values indicate no
	 *            timeout, it is responsibility of the caller to release the
	 *            managed thread after the timeout expiration this could result
	 *            to a deadlock
	 * 
	 * @return false if the pattern is invalid or the warmup could not be triggered;
	 *         if the warmup is executed asynchronously, the warmup status should be
	 *         verified examining the server logs
	 * 
	 */
	public boolean warmup(String pattern, boolean synchronous, long timeout) {
		logger.info("TafjManagementBean ejb warmup triggered with pattern {} synchronousWarmup {} warmupTimeout {}",
				pattern, synchronous, timeout);
		// Pattern.matches requires the whole string to match ejbWarmupPattern; otherwise nothing
		// is looked up and false is returned.
		if (Pattern.matches(ejbWarmupPattern, pattern)) {
			String[] patterns = pattern.split(";");
			List<Future<?>> warmupTasks = new ArrayList<>();

			List<Callable<Future<?>>> managedTasks = new ArrayList<>();

			for (String warmup : patterns) {
				// Each part splits into name and count, e.g. EB_TEC=4 gives EB_TEC and 4.
				String[] pair = warmup.split("=");
				String ejbName = pair[0];
				int size = Integer.valueOf(pair[1]);
				// A count of zero is logged and skipped; the other entries are still processed.
				if (size > 0) {
					OFSProcessingBeanLocal ejb = null;
					try {
						// Looks the bean up by its portable JNDI name under java:app/TAFJJEE_EJB,
						// followed by ! and the OFSProcessingBeanLocal class name. A failed lookup
						// is logged and leaves ejb null, so only that entry is skipped.
						ejb = (OFSProcessingBeanLocal) context
								.lookup("java:app/TAFJJEE_EJB/" + ejbName + "!" + OFSProcessingBeanLocal.class.getName());

					} catch (Exception e) {
						logger.error("TafjManagementBean error during ejb " + ejbName + " warmup", e);

					}
					if (ejb != null) {
						logger.info("TafjManagementBean ejb warmup initiated for {} ejb {} ", size, ejbName);
						final OFSProcessingBeanLocal executionEjb = ejb;
						// One task per entry, reused count times; each call asks the bean for a
						// session through initSession and returns that Future. Exceptions are
						// caught inside and turned into an AsyncResult holding an error text, so a
						// failing instance still yields a completed future.
						final Callable<Future<?>> task = () -> {
							try {
								logger.debug("Running management action {} for ejb {}",
										ManagementActionType.EJB_WARMUP.name(), ejbName);
								return executionEjb.initSession();
								
							} catch (Exception e) {
								logger.error("Error running management action " + ManagementActionType.EJB_WARMUP.name()
										+ " for ejb " + ejbName, e);
								return new AsyncResult<String>("Error during ejb warmup for ejb:" + ejbName);
							}
						};
						// Managed: the same task is queued count times, e.g. 8 copies for
						// EB_SERVER=8, for later submission to the executor.
						if (managedWarmup) {
							for (int index = 0; index < size; ++index) {
								managedTasks.add(task);
							}
						} else {
							// Unmanaged: initSession is called count times on this thread, and
							// each Future is collected for the status check below.
							for (int index = 0; index < size; ++index) {
								try {
									warmupTasks.add(task.call());
								} catch (Exception e) {
									return false;
								}
							}
						}
					}
				} else {
					logger.info("TafjManagementBean ejb warmup pattern doesn't define any size for ejb {}", ejbName);
				}
			}
			// Unmanaged runs go to the status check. So do managed runs where nothing was queued
			// because every count was zero or every lookup failed; there the list is empty and the
			// result is true.
			if (!managedWarmup || managedTasks.isEmpty()) {
				
				return getManagementActionStatus(warmupTasks, synchronous, timeout, ManagementActionType.EJB_WARMUP);
			}
			else {
				if(synchronous) { 
					logger.warn("TafjManagementBean warmup is managed by executor service sync mode is not available");
				}
				// Managed tasks are submitted, or scheduled after warmupDelay seconds. The caller
				// cannot wait on them, so synchronous only produces the warning above.
				return executeAsyncManagementTasks(managedTasks, ManagementActionType.EJB_WARMUP, warmupDelay); 
			}
		} else {
			logger.error("TafjManagementBean invalid ejb warmup pattern {}, warmup is skipped", pattern);

		}
		return false;
	}

	/**
	 * Returns true once the futures have been examined, or at once when synchronous is false.
	 * Timeouts and task errors are logged per future without changing that result; only an
	 * unexpected exception escaping the loop gives false.
	 */
	private boolean getManagementActionStatus(List<Future<?>> tasks, boolean synchronous, long timeout, ManagementActionType action) {
	   try {
		if (synchronous) {
			// A non-positive timeout means each future is waited on without limit.
			if (timeout <= 0) {
				timeout = 0;
				logger.warn(
						"TafjManagementBean {} synchronous timeout is set to {}, this could result in an application deadlock",
						action.name(), timeout);
			}
			// The limit covers the whole list, not each future. With timeout 60 the budget is
			// 60000 ms; if the first future takes 15000 ms, the next gets at most 45000 ms.
			long timeoutMilliseconds = timeout * 1000;
			logger.info("TafjManagementBean {} waiting for completion with timeout {}ms", action.name(),
					timeoutMilliseconds);
			long start = System.currentTimeMillis();
			long elapsedMilliseconds = 0;
			if (tasks != null && !tasks.isEmpty()) {
				for (Future<?> futureStatus : tasks) {
					try {
						if (timeout > 0) {
							long timeOutRemaining = timeoutMilliseconds - elapsedMilliseconds;
							logger.debug("TafjManagementBean getting {} result with timeout {}ms", action.name(),
									timeOutRemaining);

							Object status = futureStatus.get(timeOutRemaining, TimeUnit.MILLISECONDS);
							// Elapsed time is measured from the start of the whole wait, which
							// makes the remaining budget shrink from one future to the next.
							elapsedMilliseconds = System.currentTimeMillis() - start;
							logger.debug("TafjManagementBean {} completed with status:  {} in {}ms", action.name(),
									status.toString(), elapsedMilliseconds);
						} else {
							logger.debug("TafjManagementBean getting {} result with NO timeout", action.name());
							Object status = futureStatus.get();
							elapsedMilliseconds = System.currentTimeMillis() - start;
							logger.debug("TafjManagementBean {} completed with status: {} in {}ms", action.name(),
									status.toString(), elapsedMilliseconds);
						}

					} catch (InterruptedException e) {
		                logger.error("TafjManagementBean error during {}", action.name(), e);
		                // Restores the interrupt flag after logging, then the loop moves on to the
		                // next future.
		                Thread.currentThread().interrupt();
		                
					} catch (TimeoutException e) {
						// Only the wait gives up; the timed-out task itself is not cancelled.
						logger.error("TafjManagementBean timeout waiting for {} completion", action.name(), e);
					} catch (ExecutionException e) {
						logger.error("TafjManagementBean error during {}", action.name(), e);
					}
				}
				logger.info("TafjManagementBean {} completed synchronously", action.name());
			}
		} else {
			logger.info("TafjManagementBean {} completed asynchronously", action.name());
		}
		return true;
	   }
	   catch(Exception ex) {
	     logger.error("TafjManagementBean error getting action status " + action.name(), ex);	
	     return false;
	   }
	}

	/**
	 * Submits management callables to the managed scheduled executor. Returns true when they were
	 * submitted or scheduled, and false for an empty list, a missing executor or an interrupt; a
	 * null list throws at once.
	 */
	private boolean executeAsyncManagementTasks(List<Callable<Future<?>>> tasks, ManagementActionType action, long delay) {
		Objects.requireNonNull(tasks);
		if(!tasks.isEmpty()) {
			ScheduledExecutorService service = ExecutorServiceFactory.getManagedExecutorService();
			if(service != null) {
				logger.info("TafjManagementBean management tasks triggered for task {}", action);
				try {
					if(delay <= 0) {
					  logger.info("TafjManagementBean submitting management tasks {} for execution", action);
					  // invokeAll returns only after every callable has returned. The Futures
					  // those callables produce are dropped here, so their results are never
					  // examined.
					  service.invokeAll(tasks);
					  logger.info("TafjManagementBean management tasks {} submitted", action);
					  return true;
					}
                    logger.info("TafjManagementBean sheduling management tasks {} for execution in {}s", action, delay);
				    // With a delay, each task is scheduled separately with the same delay in
				    // seconds; e.g. 8 warmup tasks with delay 30 all start about 30 s later. This
				    // returns without waiting.
				    for(Callable<Future<?>> task: tasks) {
						service.schedule(task, delay, TimeUnit.SECONDS);
					}
					logger.info("TafjManagementBean management tasks {} scheduled", action);
					return true;
				}
				catch (InterruptedException e) {
					logger.error("TafjManagementBean error during management task execution", e);
					Thread.currentThread().interrupt();
				}
			}
			else {
			   logger.info("TafjManagementBean management tasks not triggered for task {} ManagedScheduledExecutorService is null", action);
			}
		}
		return false;
	}

	/**
	 * Undeploy path: sessions are logged off according to the two destroy flags before both
	 * schedules are cancelled. systemInvoke true avoids needing a caller principal.
	 */
	@PreDestroy
	public void destroy() {
		logger.debug("TafjManagementBean {} entering destroy", serverId);
		logoffSessions(logoffBatchSessionOnDestroy, logoffOnLineSessionOnDestroy);
		shutdownIdleSessionPeriodicCleanerInternal(true);
		shutdownServerRegistrationInternal(true);
		logger.debug("TafjManagementBean {} destroy completed", serverId);
	}

	/**
	 * The public logoff methods evaluate getPrincipalName first, so a caller without a principal
	 * gets a SecurityException and nothing is logged off.
	 */
	public void logoffBatchSessions() {
		logger.info("TafjManagementBean logoffBatchSessions invoked user '{}'", getPrincipalName());
		logoffSessions(true, false);
	}

	public void logoffOnlineSessions() {
		logger.info("TafjManagementBean logoffOnlineSessions invoked user '{}'", getPrincipalName());
		logoffSessions(false, true);
	}

	public void logoffAllSessions() {
		logger.info("TafjManagementBean logoffAllSessions invoked user '{}'", getPrincipalName());
		logoffSessions(true, true);
	}

	/**
	 * Starts the repeating idle cleaner unless one is already active. The threshold is clamped
	 * upward to minIdleThreshold, and the field keeps the clamped value. Returns false when the
	 * cleaner is already running, no executor exists or scheduling is rejected.
	 */
	private boolean startUpIdleSessionPeriodicCleanerInternal(boolean systemInvoke) {
		logger.info("TafjManagementBean startUpIdleSessionPeriodicCleanerInternal user '{}'",
				systemInvoke ? "system" : getPrincipalName());		
		if (shutdownFuture == null || shutdownFuture.isDone()) {
			// Example: with a threshold of 120 s and the default minimum of 300 s, the threshold
			// becomes 300.
			if (idleOnLineSessionThreshold < minIdleThreshold) {
				logger.warn(
						"TafjManagementBean idle session detection threshold cannot be lower than {}s, user value {} is changed to {}",
						minIdleThreshold, idleOnLineSessionThreshold, minIdleThreshold);
				idleOnLineSessionThreshold = minIdleThreshold;
			}

			ScheduledExecutorService service = ExecutorServiceFactory.getManagedExecutorService();
			if (service != null) {
				try {
					// The first run comes after one threshold period and then every period, so a
					// 300 s threshold gives runs at 300, 600 and 900 s. If a run throws, the
					// executor suppresses later runs and the future reports done, which allows a
					// restart.
					shutdownFuture = service.scheduleAtFixedRate(this::shutdownIdleOnlineSession,
							idleOnLineSessionThreshold, idleOnLineSessionThreshold, TimeUnit.SECONDS);
					logger.info(
							"TafjManagementBean idle session periodic cleaner registered with fix rate period set to {} seconds",
							idleOnLineSessionThreshold);
					return true;
				} catch (RejectedExecutionException e) {
					logger.error("TafjManagementBean idle session periodic cleaner task scheduling error", e);
				}
			} else {
				logger.info("TafjManagementBean idle session periodic cleaner not registered ManagedScheduledExecutorService is null");
			}
		} else {
			logger.info("TafjManagementBean idle session periodic cleaner is already running");
		}
		return false;
	}

	/**
	 * start managed executor service scheduler that shuts down idle on line sessions
	 */
	public boolean startUpIdleSessionPeriodicCleaner() {
		return startUpIdleSessionPeriodicCleanerInternal(false);
	}

	/**
	 * Cancels the idle cleaner with interruption allowed and returns the cancel result, or false
	 * when nothing was running.
	 */
	private boolean shutdownIdleSessionPeriodicCleanerInternal(boolean systemInvoke) {
		logger.info("TafjManagementBean shutdownIdleSessionPeriodicCleanerInternal user '{}'",
				systemInvoke ? "system" : getPrincipalName());
		if (shutdownFuture != null && !shutdownFuture.isDone()) {
			logger.info("TafjManagementBean shutdownIdleSessionPeriodicCleaner invoked");
			boolean cancelled = shutdownFuture.cancel(true);
			logger.info("TafjManagementBean idle session periodic cleaner task cancelled {}", cancelled);
			return cancelled;
		} else {
			logger.info("TafjManagementBean idle session periodic cleaner is not running");
		}
		return false;
	}

	/**
	 * stop managed executor service scheduler that shuts down idle on line
	 * sessions
	 */
	public boolean shutdownIdleSessionPeriodicCleaner() {
		return shutdownIdleSessionPeriodicCleanerInternal(false);
	}

	/**
	 * returns the scheduler status
	 */
	public boolean isIdleSessionPeriodicCleanerRunning() {
		if (shutdownFuture != null && !shutdownFuture.isDone()) {
			return true;
		}
		return false;
	}

	/**
	 * Logs off the sessions that match the flags by scanning every session MBean. Each session's
	 * background operation decides which flag applies; a failure on one session is logged and the
	 * scan continues.
	 */
	private void logoffSessions(boolean logoffBackground, boolean logoffOnLine) {
		if (logoffBackground || logoffOnLine) {
			logger.info("TafjManagementBean batch session logoff {}, on line session logoff {}", logoffBackground,
					logoffOnLine);
			try {
				MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
				// The * makes this a property-list pattern: any MBean in the domain that has these
				// three key values, plus any other keys, matches.
				Set<ObjectName> sessions = mBeanServer.queryNames(
						new ObjectName("com.fendenor:Product=tafj,Service=Sessions,*,Id=Session"), null);
				for (ObjectName session : sessions) {
					try {
						Boolean background = (Boolean) mBeanServer.invoke(session, "background", null, null);
						if (background && logoffBackground) {
							mBeanServer.invoke(session, "logoff", null, null);
							logger.info("TafjManagementBean {} logoff invoked for background session", session);
						}
						if (!background && logoffOnLine) {
							mBeanServer.invoke(session, "logoff", null, null);
							logger.info("TafjManagementBean {} logoff invoked for online session", session);
						}
					} catch (InstanceNotFoundException | ReflectionException | MBeanException e) {
						logger.info("TafjManagementBean logoff exception", e);
					}
				}
			} catch (MalformedObjectNameException e) {
				logger.info("TafjManagementBean logoff exception", e);
			}
			logger.debug("TafjManagementBean session logoff completed");
		}
	}

	/**
	 * Scheduled cleaner body: asks every session MBean to shut itself down if it has been idle
	 * longer than the threshold. The threshold is read on each run, so
	 * setIdleOnLineSessionThreshold changes the idle test at the next run, while the period stays
	 * as it was when the cleaner started.
	 */
	private void shutdownIdleOnlineSession() {
		logger.info("TafjManagementBean idle session periodic cleaner execution triggered");
		lastPeriodicCleanerExecution = LocalDateTime.now();
		try {
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			Set<ObjectName> sessions = mBeanServer.queryNames(
					new ObjectName("com.fendenor:Product=tafj,Service=Sessions,*,Id=Session"), null);
			for (ObjectName session : sessions) {
				try {
					// The limit is passed in milliseconds with a long signature, e.g. 3600 s
					// becomes 3600000; only sessions that actually shut down are logged.
					Boolean idleShutdown = (Boolean) mBeanServer.invoke(session, "shutdownIfIdle",
							new Object[] { idleOnLineSessionThreshold * 1000 },
							new String[] { long.class.getName() });
					if (idleShutdown) {
						logger.info("TafjManagementBean {} shutdownIfIdle {}", session, idleShutdown);
					}
				} catch (InstanceNotFoundException | ReflectionException | MBeanException e) {
					logger.info("TafjManagementBean shutdownIdle exception", e);
				}
			}
		} catch (MalformedObjectNameException e) {
			logger.info("TafjManagementBean shutDown exception", e);
		}
	}

	/**
	 * @param {@link #logoffBatchSessionOnDestroy}
	 */
	public void setLoggoffBatchSessionOnDestroy(boolean loggoffBatchSessionOnDestroy) {
		logger.debug("TafjManagementBean setLoggoffBatchSessionOnDestroy {}", loggoffBatchSessionOnDestroy);
		this.logoffBatchSessionOnDestroy = loggoffBatchSessionOnDestroy;
	}

	/**
	 * @param {@link #logoffOnLineSessionOnDestroy}
	 */
	public void setLogoffOnLineSessionOnDestroy(boolean logoffOnLineSessionOnDestroy) {
		logger.debug("TafjManagementBean setLogoffOnLineSessionOnDestroy {}", logoffOnLineSessionOnDestroy);
		this.logoffOnLineSessionOnDestroy = logoffOnLineSessionOnDestroy;
	}

	/**
	 * @param {@link #shutdownIdleOnLineSession}
	 */
	public void setShutdownIdleOnLineSession(boolean shutdownIdleOnLineSession) {
		logger.debug("TafjManagementBean setShutdownIdleOnLineSession {}", shutdownIdleOnLineSession);
		this.shutdownIdleOnLineSession = shutdownIdleOnLineSession;
	}

	/**
	 * @param {@link #idleOnLineSessionThreshold}
	 */
	public void setIdleOnLineSessionThreshold(long idleOnLineSessionThreshold) {
		logger.debug("TafjManagementBean setIdleOnLineSessionThreshold {}", idleOnLineSessionThreshold);
		// Not applied to a running cleaner's period; it is checked against minIdleThreshold only
		// at the next cleaner start.
		this.idleOnLineSessionThreshold = idleOnLineSessionThreshold;
	}

	/**
	 * @param {@link #minIdleThreshold}
	 */
	public void setMinIdleThreshold(long minIdleThreshold) {
		logger.debug("TafjManagementBean setMinIdleThreshold {}", minIdleThreshold);
		// Takes effect at the next cleaner start, where the threshold is compared against it.
		this.minIdleThreshold = minIdleThreshold;
	}

	/**
	 * 
	 * @return list of details of all on line session(s)
	 */
	public List<JSessionDetails> getOnlineSessionDetails() {
		logger.trace("TafjManagementBean getOnlineSessionDetails");
		return getSessionDetails(true, false);
	}

	/**
	 * 
	 * @return list of details of all batch session(s)
	 */
	public List<JSessionDetails> getBatchSessionDetails() {
		logger.trace("TafjManagementBean getBatchSessionDetails");
		return getSessionDetails(false, true);
	}

	/**
	 * 
	 * @return list of details of all session(s)
	 */
	public List<JSessionDetails> getAllSessionDetails() {
		logger.trace("TafjManagementBean getAllSessionDetails");
		return getSessionDetails(true, true);
	}

	/**
	 * marks the session as expired by setting its Expired attribute
	 * 
	 * @param session
	 *            object name
	 * @return true if the Expired attribute has been set otherwise false
	 */
	@Override
	public boolean setSessionExpired(ObjectName session) {
		// A null name gives false without touching the MBean server; any JMX failure is logged and
		// also gives false.
		if (session != null) {
			logger.debug("TafjManagementBean setSessionExpired {}", session.toString());
			try {
				ManagementFactory.getPlatformMBeanServer().setAttribute(session, new Attribute("Expired", true));
				return true;
			} catch (AttributeNotFoundException | InstanceNotFoundException | InvalidAttributeValueException e) {
				logger.info("TafjManagementBean setSessionExpired exception", e);
			} catch (MBeanException | ReflectionException e) {
				logger.info("TafjManagementBean setSessionExpired exception", e);
			}
		}
		return false;
	}

	/**
	 * Logs off one session on this server or asks another server to do it, with a null serverId
	 * meaning this server. For another id the request is published as a LOGOFF_SESSION message
	 * carrying the session's object name. true is returned without knowing whether the publish or
	 * the remote logoff succeeded.
	 */
	public boolean logoffSession(String serverId, ObjectName session) {
		if (serverId == null) {
			serverId = this.serverId;
		}
		if (serverId.equals(this.serverId)) {
			if (session != null) {
				logger.info("TafjManagementBean logoff session '{}' user '{}'", session.toString(), getPrincipalName());
				try {
					MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
					// Both branches invoke the same logoff operation; the background query only
					// chooses the log text.
					Boolean background = (Boolean) mBeanServer.invoke(session, "background", null, null);
					if (background) {
						mBeanServer.invoke(session, "logoff", null, null);
						logger.info("TafjManagementBean {} logoff invoked for background session", session);
					} else {
						mBeanServer.invoke(session, "logoff", null, null);
						logger.info("TafjManagementBean {} logoff invoked for online session", session);
					}
					return true;
				} catch (InstanceNotFoundException | MBeanException | ReflectionException e) {
					logger.info("TafjManagementBean logoffSession exception", e);
				}
			}
		} else {
			logger.info("TafjManagementBean logoff session '{}' sent to server id {} user '{}'", session.toString(),
					serverId, getPrincipalName());
			ManagementMessage mgtMessage = new ManagementMessage(ManagementMessageType.LOGOFF_SESSION); 
			mgtMessage.setServerDestinationId(serverId);
			mgtMessage.setProperty("OBJECT_NAME", session.toString()); 
			publishToManagementTopic(mgtMessage);
			return true;
		}
		// Reached for a local call with a null session or when the JMX calls fail.
		return false;
	}

	public boolean logoffSession(ObjectName session) {
		return logoffSession(serverId, session);
	}

	/**
	 * Copies the session MBean's attributes into a JSessionDetails tagged with this server's id.
	 * Returns null when the MBean is gone or an attribute read failed, so callers must skip null.
	 */
	private JSessionDetails buildDetails(MBeanServer mBeanServer, ObjectName session) {
		try {
			JSessionDetails details = new JSessionDetails();
			details.setObjectName(session);
			details.setServerId(serverId);
			details.setBackground((Boolean) mBeanServer.getAttribute(session, "Background"));
			details.setCommand((String) mBeanServer.getAttribute(session, "InitialArgs"));
			// CreationDate arrives as java.util.Date and is converted to a LocalDateTime in the
			// JVM's default time zone.
			details.setCreationDate(LocalDateTime.ofInstant(
					((Date) mBeanServer.getAttribute(session, "CreationDate")).toInstant(), ZoneId.systemDefault()));
			details.setEjbWorkInProgress((Boolean) mBeanServer.getAttribute(session, "EjbWorkInProgress"));
			details.setExpired((Boolean) mBeanServer.getAttribute(session, "Expired"));
			details.setIdleTime((Long) mBeanServer.getAttribute(session, "IdleTimeMillis"));
			details.setNbRequests((Integer) mBeanServer.getAttribute(session, "NbRequest"));
			details.setOfsSource((String) mBeanServer.getAttribute(session, "OfsSource"));
			details.setPortNum((Long) mBeanServer.getAttribute(session, "PortNum"));
			details.setProcessId((Long) mBeanServer.getAttribute(session, "ProcessID"));
			details.setSessionId((Integer) mBeanServer.getAttribute(session, "SessionID"));
			details.setShutdown((Boolean) mBeanServer.getAttribute(session, "Shutdown"));
			details.setShutdownInProgress((Boolean) mBeanServer.getAttribute(session, "ShutdownInProgress"));
			details.setThreadId((Long) mBeanServer.getAttribute(session, "ThreadID"));
			details.setElapsedTime((Long) mBeanServer.getAttribute(session, "ExecutionTimeMillis"));
			details.setIdleDetection((Boolean) mBeanServer.getAttribute(session, "IdleDetection"));
			return details;
		} catch (InstanceNotFoundException | ReflectionException | MBeanException | AttributeNotFoundException e) {
			logger.error("TafjManagementBean buildDetails exception", e);
		}
		return null;
	}

	/**
	 * Collects details for every session MBean, keeping background ones when includeBackground is
	 * set and the rest when includeOnline is set. The two conditions exclude each other, so each
	 * session is added at most once. A malformed pattern leaves the list empty rather than null.
	 */
	private List<JSessionDetails> getSessionDetails(boolean includeOnline, boolean includeBackground) {
		List<JSessionDetails> sessions = new ArrayList<JSessionDetails>();
		try {
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			Set<ObjectName> sessionsObject = mBeanServer.queryNames(
					new ObjectName("com.fendenor:Product=tafj,Service=Sessions,*,Id=Session"), null);
			for (ObjectName session : sessionsObject) {
				JSessionDetails details = buildDetails(mBeanServer, session);
				if (details != null) {
					if (includeBackground && details.isBackground()) {
						sessions.add(details);
					}
					if (includeOnline && (!details.isBackground())) {
						sessions.add(details);
					}
				}
			}
		} catch (MalformedObjectNameException e) {
			logger.info("TafjManagementBean getSessionDetails exception", e);
		}
		return sessions;
	}

	/**
	 * 
	 * @return {@link #logoffBatchSessionOnDestroy}
	 */
	public boolean isLoggoffBatchSessionOnDestroy() {
		return logoffBatchSessionOnDestroy;
	}

	/**
	 * 
	 * @return {@link #logoffOnLineSessionOnDestroy}
	 */
	public boolean isLogoffOnLineSessionOnDestroy() {
		return logoffOnLineSessionOnDestroy;
	}

	/**
	 * 
	 * @return {@link #shutdownIdleOnLineSession}
	 */
	public boolean isShutdownIdleOnLineSession() {
		return shutdownIdleOnLineSession;
	}

	/**
	 * 
	 * @return {@link #idleOnLineSessionThreshold}
	 */
	public long getIdleOnLineSessionThreshold() {
		return idleOnLineSessionThreshold;
	}

	/**
	 * 
	 * @return {@link #minIdleThreshold}
	 */
	public long getMinIdleThreshold() {
		return minIdleThreshold;
	}

	/**
	 * 
	 * @return {@link #lastPeriodicCleanerExecution}
	 */
	public LocalDateTime getLastPeriodicCleanerExecution() {
		return lastPeriodicCleanerExecution;
	}

	/**
	 * Name of the authenticated caller for audit logs; throws SecurityException when the context
	 * has no caller principal. Internal paths with systemInvoke true log system instead and never
	 * reach it.
	 */
	private String getPrincipalName() {

		if (context.getCallerPrincipal() != null) {
			return context.getCallerPrincipal().getName();
		}
		throw new SecurityException("An authenticated user must be used to access tRun EJB");
	}

	/**
	 * 
	 * @param session
	 * @param operation
	 * @return the operation return value or null if the operation is void or fails
	 */
	public Object invokeMbeanOperation(ObjectName session, String operation) {
		Object result = null;
		if (session != null) {
			if (operation != null) {
				// The principal is looked up for the log line first, so a caller without one gets
				// a SecurityException before anything is invoked; the operation takes no
				// arguments.
				logger.info("TafjManagementBean invokeMbeanOperation session '{}' operation '{}' user '{}'",
						session.toString(), operation, getPrincipalName());
				try {
					MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
					result = mBeanServer.invoke(session, operation, null, null);
					logger.info("TafjManagementBean {} invoked for session {}", operation, session);
				} catch (InstanceNotFoundException | MBeanException | ReflectionException e) {
					logger.info("TafjManagementBean invokeMbeanOperation exception", e);
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param session
	 * @param attribute
	 * @param value
	 * @return true if set is successful otherwise false
	 */
	public boolean setBooleanMbeanAttribute(ObjectName session, String attribute, Boolean value) {
		boolean success = false;
		if (session != null) {
			if (attribute != null) {
				// Same ordering as invokeMbeanOperation: a missing principal stops the call before
				// the attribute is set, while JMX failures only return false.
				logger.info("TafjManagementBean session '{}' set attribute '{}' value '{}' user '{}'",
						session.toString(), attribute, value, getPrincipalName());
				try {
					ManagementFactory.getPlatformMBeanServer().setAttribute(session, new Attribute(attribute, value));
					success = true;
				} catch (AttributeNotFoundException | InstanceNotFoundException | InvalidAttributeValueException e) {
					logger.info("TafjManagementBean set attribute exception", e);

				} catch (MBeanException | ReflectionException e) {
					logger.info("TafjManagementBean set attribute exception", e);
				}
			}
		}
		return success;
	}

	/**
	 * Starts periodic registration unless it is already running. Frequency and expiration are
	 * normalised and written back to the fields, the registry is rebuilt and the broadcast is
	 * scheduled. Returns false when already running, when no executor exists, when the registry
	 * fails to start or when scheduling is rejected.
	 */
	private boolean startUpServerRegistrationInternal(boolean systemInvoke) {
		logger.info("TafjManagementBean startUpServerRegistration user '{}'",
				systemInvoke ? "system" : getPrincipalName());
		if (registrationFuture == null || registrationFuture.isDone()) {
			// Example: a frequency of 0 with the minimum 1 becomes 1 s.
			if (registrationFrequency < minRegistrationFrequency) {
				logger.warn(
						"TafjManagementBean server registration interval cannot be lower than {}, user value {} is changed to {}",
						minRegistrationFrequency, registrationFrequency, minRegistrationFrequency);
				registrationFrequency = minRegistrationFrequency;
			}
			// Expiration must exceed frequency. Up to 5 s it becomes frequency plus one, e.g. 3
			// gives 4; above that it becomes frequency times 1.2 truncated, e.g. 10 gives 12 and 7
			// gives 8.
			if (registrationExpiration <= registrationFrequency) {
				logger.warn(
						"TafjManagementBean server registration expiration cannot be lower than registrationFrequency {}, user value {} is changed to 1.2 * registrationFrequency",
						registrationFrequency, registrationExpiration);
				if (registrationFrequency <= 5) {
					registrationExpiration = registrationFrequency + 1;
				} else {
					registrationExpiration = (long) (registrationFrequency * 1.2);
				}
			}
			ScheduledExecutorService service = ExecutorServiceFactory.getManagedExecutorService();
			if (service != null) {
				// A fresh registry is made on each start with the expiration in milliseconds, e.g.
				// 12 s gives 12000; any previous registry object is replaced, so its entries are
				// not carried over.
				serverRegistry = new AutoCleanCache<T24Server>(registrationExpiration * 1000);
				// Broadcasts are scheduled only when the new registry reports running.
				if (serverRegistry.isRunning()) {
					logger.info(
							"TafjManagementBean server registry enabled with expiration period set to {} seconds",
							registrationExpiration);
					try {
						// Same fixed-rate pattern as the idle cleaner: the first broadcast follows
						// one full period.
						registrationFuture = service.scheduleAtFixedRate(this::notifyRegistration,
								registrationFrequency, registrationFrequency, TimeUnit.SECONDS);
						logger.info(
								"TafjManagementBean registration notification enabled with fix rate period set to {} seconds",
								registrationFrequency);
						return true;
					} catch (RejectedExecutionException e) {
						logger.error("TafjManagementBean registration notification task scheduling error", e);
					}
				} else {
					logger.error("TafjManagementBean fail to create server registry");
				}
			} else {
				logger.info("TafjManagementBean registration notification not enabled ManagedScheduledExecutorService is null");
			}
		} else {
			logger.info("TafjManagementBean registration notification is already running");
		}
		return false;
	}

	/**
	 * Enable managed executor service to periodically notify registration of
	 * this server
	 */
	public boolean startUpServerRegistration() {
		return startUpServerRegistrationInternal(false);
	}

	/**
	 * Stops the registry cleaner and empties the registry before cancelling the broadcast. The
	 * registry object itself is kept rather than set to null. Nothing is touched when registration
	 * is not running.
	 */
	private boolean shutdownServerRegistrationInternal(boolean systemInvoke) {
		logger.info("TafjManagementBean shutdownServerRegistrationInternal user '{}'",
				systemInvoke ? "system" : getPrincipalName());
		if (registrationFuture != null && !registrationFuture.isDone()) {
			logger.info("TafjManagementBean shutdownServerRegistrationInternal invoked");
			if (serverRegistry != null) {
				// Entries are cleared only when the cleaner stops; otherwise they are left in
				// place and an error is logged.
				if (serverRegistry.cancelCleaner()) {
					logger.info("TafjManagementBean server regitry stopped");
					serverRegistry.clearAllEntries();
				} else {
					logger.error("TafjManagementBean failed to stop server registry");
				}
			}
			// Cancellation may interrupt a broadcast in progress; the returned flag becomes the
			// method's result.
			boolean cancelled = registrationFuture.cancel(true);
			logger.info("TafjManagementBean server registration cancelled {}", cancelled);
			return cancelled;
		} else {
			logger.info("TafjManagementBean registration notification is not running");
		}
		return false;
	}

	/**
	 * Disable managed executor service to periodically notify registration of
	 * this server
	 */
	public boolean shutdownServerRegistration() {
		return shutdownServerRegistrationInternal(false);
	}

	/**
	 * returns the scheduler status
	 */
	public boolean isServerRegistrationRunning() {
		return registrationFuture != null && !registrationFuture.isDone();
	}

	/**
	 * Returns the physical servers registered to the topic
	 */
	public List<T24Server> getServerRegistry() {
		// Unwraps each cache entry's StampedData to its server; returns null when registration was
		// never started on this bean.
		if (serverRegistry != null) {
			return serverRegistry.getEntries().stream()
					.map(pair -> pair.getValue().getValue()).collect(Collectors.toList());
		}
		return null;
	}

	/**
	 * Publish a management message 
	 * 
	 * @param managementMessage
	 *            {@link ManagementMessage} to publish
	 * 
	 * @return true or false implicitly log the success status
	 */
	public boolean publishToManagementTopic(ManagementMessage managementMessage) {
		// Publishing is gated by the management topic property, which defaults to its definition's
		// default. When it is off nothing is sent and false is returned; the tenant id only
		// changes the log line.
		if (TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_MANAGEMENT_TOPIC_ENABLED.getKey(),
				Boolean.valueOf(TAFJPropertyDefinition.APPSERVER_MANAGEMENT_TOPIC_ENABLED.getDefaultValue()))) {
			if(null != managementMessage.getTenantId()) {
				logger.debug("TafjManagementBean publishToManagementTopic message type {} for tenant id {}",
						managementMessage.getType().name(), managementMessage.getTenantId());
			}
			else {
				logger.debug("TafjManagementBean publishToManagementTopic message type {}",
						managementMessage.getType().name());			
			}
			return messageBuilder.publishMessage(managementMessage);
		}
		logger.debug("TafjManagementBean publishToManagementTopic ignored, feature is disabled");
		return false;
	}

	/**
	 * Scheduled broadcast body: refreshes this server's batch session list, then publishes a
	 * REGISTER_SERVER message.
	 */
	private void notifyRegistration() {
		logger.debug("TafjManagementBean server registration triggered");
		server.setSessions(getBatchSessionDetails());
		ManagementMessage registrationMessage = new ManagementMessage(ManagementMessageType.REGISTER_SERVER, server);
		// Time to live equals one period in milliseconds, e.g. 10 s gives 10000 ms. The field is
		// read on each run, so setRegistrationFrequency changes the TTL at once but not the
		// schedule.
		registrationMessage.setTimeToLive(registrationFrequency * 1000);
		publishToManagementTopic(registrationMessage);
	}

	/**
	 * Execute a phantom described by a management message
	 * 
	 * when synchronousTsaStartup is true the caller waits until tsaStartupTimeout is elapsed
	 * or the phantom action is completed
	 * 
	 * @param message
	 *            {@link ManagementMessage} describing the phantom
	 * 
	 * @return true or false 
	 */
	public boolean executePhantom(ManagementMessage message) {
		// The phantom is started before the mode is checked, so it runs whether or not the caller
		// then waits.
		Future<?> future = messageBuilder.executePhantom(message);
		if (synchronousTsaStartup) {
			long timeoutMilliseconds = 0;
			if (tsaStartupTimeout <= 0) {
				logger.warn("TafjManagementBean execute phantom synchronous timeout is set to {}, this could result in an application deadlock", tsaStartupTimeout);
			}
			// e.g. 20 s gives 20000 ms; the future's value is cast to boolean and returned as the
			// outcome.
			timeoutMilliseconds = tsaStartupTimeout * 1000;
			logger.info("TafjManagementBean execute phantom waiting for completion with timeout {}ms", timeoutMilliseconds);
			try {
				return (boolean) future.get(timeoutMilliseconds, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				logger.error("TafjManagementBean error during execute phantom", e);
				Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				logger.error("TafjManagementBean timeout waiting for execute phantom completion", e);
			} catch (ExecutionException e) {
				logger.error("TafjManagementBean execute phantom error", e);
			}
			return false;
		}
		// Asynchronous mode reports true as soon as the phantom has been handed over.
		return true;
	}

	/**
	 * Register the physical server {@link T24Server}
	 * 
	 * @param server
	 *            {@link T24Server} to register
	 */
	public void registerServer(T24Server server) {
		if (serverRegistry != null) {
			// profiling code
			long start = -1;
			if (trackTime) {
				start = System.currentTimeMillis();
			}
			// Each announced server is wrapped in StampedData and stored under its own server id.
			serverRegistry.put(server.getServerId(), new StampedData<T24Server>(server));
			// profiling code
			if (trackTime) {
				long elapsed = System.currentTimeMillis() - start;
				logger.info("TafjManagementBean {}  server registered {} in {}", serverId, server.getServerId(), elapsed);
			} else {
				logger.info("TafjManagementBean {}  server registered {}", serverId, server.getServerId());
			}
		} else if (!registryJoinFailure
				&& TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_REGISTRY_AUTO_JOIN.getKey(),
						Boolean.valueOf(TAFJPropertyDefinition.APPSERVER_REGISTRY_AUTO_JOIN.getDefaultValue()))) {
			// Auto-join: with no registry yet and the auto-join property on, registration is
			// started here. The server announced in this call is not stored; it is recorded on a
			// later call once the registry exists. A failed start sets registryJoinFailure and
			// stops further attempts.
			registryJoinFailure = !startUpServerRegistrationInternal(true);
		} else {
			logger.info("TafjManagementBean {} server registry is not enabled", serverId);
		}
	}

	/**
	 * 
	 * @return server id for current server
	 */
	public String getServerId() {
		// Reads the ServerId singleton directly rather than the serverId field captured at
		// startup.
		return ServerId.getInstance().getServerId();
	}

	/**
	 * 
	 * @param registrationFrequency
	 *            scheduler frequency in seconds (cannot be lower than
	 *            {@link #minRegistrationFrequency})
	 */
	public void setRegistrationFrequency(long registrationFrequency) {
		logger.debug("TafjManagementBean setRegistrationFrequency {}", registrationFrequency);
		// Not checked here; the minimum and the expiration rule are applied only at the next
		// registration start.
		this.registrationFrequency = registrationFrequency;
	}

	/**
	 * @param {@link #registrationExpiration}
	 *            server registration expiration period in seconds
	 */
	public void setRegistrationExpiration(long registrationExpiration) {
		logger.debug("TafjManagementBean setRegistrationExpiration {}", registrationExpiration);
		// Compared with the frequency only at the next registration start.
		this.registrationExpiration = registrationExpiration;
	}

	/**
	 * @return {@link #registrationFrequency} // server registration frequency
	 *         in seconds
	 */
	public long getRegistrationFrequency() {
		return registrationFrequency;
	}

	/**
	 * @return {@link #registrationExpiration} // server registration expiration
	 *         period in seconds
	 */
	public long getRegistrationExpiration() {
		return registrationExpiration;
	}

	/**
	 * @param {@link #minRegistrationFrequency} - minimum frequency in seconds
	 */
	public void setMinRegistrationFrequency(long minRegistrationFrequency) {
		logger.debug("TafjManagementBean setMinRegistrationFrequency {}", minRegistrationFrequency);
		// Used only at the next registration start.
		this.minRegistrationFrequency = minRegistrationFrequency;
	}

	/**
	 * @return {@link #minRegistrationFrequency} - minimum frequency in seconds
	 */
	public long getMinRegistrationFrequency() {
		return minRegistrationFrequency;
	}

	/**
	 * @return {@link #serverRegistration}
	 */
	public boolean isServerRegistration() {
		return serverRegistration;
	}

	/**
	 * @param {@link #serverRegistration}
	 */
	public void setServerRegistration(boolean serverRegistration) {
		logger.debug("TafjManagementBean setServerRegistration {}", serverRegistration);
		// Read only during startup; after deployment, registration is started or stopped through
		// startUpServerRegistration and shutdownServerRegistration.
		this.serverRegistration = serverRegistration;
	}

	public boolean setLoggerLevel(String loggerName, String level) {
		logger.debug("TafjManagementBean setLoggerLevel {} {}", loggerName, level);
		if (loggerName!=null && level!=null)
		{
			LoggerHelper loggerHelper = LoggerHelperFactory.getInstance();
			loggerHelper.setLogLevel(loggerName, level);
			// Success is judged by reading the level back: true only when the level reported for
			// that logger equals the requested text exactly, so a different spelling or case of
			// the same level gives false. Null arguments give false without any change.
			String loggerLevel = loggerHelper.getLoggerInfo().get(loggerName);
			return level.equals(loggerLevel);
		}
		return false;
	}
}
