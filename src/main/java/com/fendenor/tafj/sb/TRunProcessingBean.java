/*
 * Runs a command line through the trun runtime on behalf of an authenticated caller and reports
 * its status and output in the call object. trun first validates the tenant, then matches the
 * command's first token against an allowed-command regex. It then builds a fresh session and
 * runner, feeds in the input parameters and streams output into the call object's output list. It
 * can also bind a bean-managed user transaction and arm a single-action EJB timer before running.
 * Runner and timer are instance fields created at the start of each run and cleared in finally.
 * Settings come from resource injection, overridden at creation by ConfigurationLoader; every
 * rejection or failure path sets response 1.
 */
package com.fendenor.tafj.sb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.api.IMonitoredEJB;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.listener.IBasicOutputListener;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.ee.management.ConfigurationLoader;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.runtime.trun;

import java.util.StringTokenizer;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.management.ObjectName;

public class TRunProcessingBean implements TRunProcessingBeanLocal, TRunProcessingBeanRemote, IMonitoredEJB {
	
	private Logger logger = LoggerFactory.getLogger("EJB");
	private String serviceName = "trun";
	private AppserverTransactionMode appServerTransactionMode;
	
	/**
	 * Injected values act as defaults; overrideApplicationConfiguration replaces each one for
	 * which the configuration has a value.
	 */
	@Resource(name="requestType")
	private String requestType;
	@Resource(name="isJTA")
	private boolean isJTA = true;
	@Resource(name="jtaTimeout")
	private int jtaTimeout = 0;
	@Resource(name="allowedCommand")
	private String allowedCommand;
	/**
	 * Compiled from allowedCommand on the first checkCommand and reused afterwards, so later
	 * changes to allowedCommand do not alter matching.
	 */
	private Pattern allowedCommandPattern;
	
	private trun runner;
	/**
	 * In seconds; zero or less means no timer is armed. Set only from configuration.
	 */
	private int trunTimeout = 0;
	private Timer timer;
	
	@Resource private TimerService timerService;
	@Resource private EJBContext ejbContext;
	
	/**
	 * Used by the timeout callback to mark a running session expired.
	 */
	@EJB(lookup = "java:app/TAFJJEE_EJB/TafjManagementBean!com.fendenor.tafj.sb.JSessionManagementBeanLocal")
	private JSessionManagementBeanLocal managementEjb;

	public String getRequestType() {
		return requestType;
	}
	
	/**
	 * Each property is read for service "trun"; a null result means it is not configured, and the
	 * injected or field default stays.
	 */
	private void overrideApplicationConfiguration() {
		logger.debug("TRunProcessingBean load properties from configuration");
		Object objRequestType = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_CHANNEL_requestType, String.class);
		if(objRequestType != null) {
			requestType = (String)objRequestType;
		}
		Object objIsJta = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_CHANNEL_isJTA, Boolean.class);
		if(objIsJta != null) {
			isJTA = (Boolean)objIsJta;
		}
		Object objJtaTimeout = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_CHANNEL_jtaTimeout, Integer.class);
		if(objJtaTimeout != null) {
			jtaTimeout = (Integer)objJtaTimeout;
		}
		Object objTrunTimeout = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_CHANNEL_trunTimeout, Integer.class);
		if(objTrunTimeout != null) {
			trunTimeout = (Integer)objTrunTimeout;
		}
		Object objAllowedCmd = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_CHANNEL_allowedCommand, String.class);
		if(objAllowedCmd != null) {
			allowedCommand = (String)objAllowedCmd;
		}
	}
	
	/**
	 * Runs trun on a container-managed asynchronous call; the Future completes with the same call
	 * object trun returns.
	 */
	@Asynchronous
	public Future<TRunCallObject> trunAsync(TRunCallObject qto) {
		logger.info ("TRunProcessingBean processing trunAsync command '{}' user '{}'", qto.getCommand(), getPrincipalName());
		TRunCallObject returnQto = trun(qto);
		logger.info ("TRunProcessingBean trunAsync processed command '{}' user '{}'", qto.getCommand(), getPrincipalName());
		return new AsyncResult<TRunCallObject>(returnQto);
	}
	
	/**
	 * getPrincipalName throws SecurityException when there is no caller principal, and the first
	 * log line calls it, so unauthenticated calls fail before any work. A null command gets
	 * response 1 without touching tenant or session.
	 */
	public TRunCallObject trun(final TRunCallObject qto) {
		logger.info ("TRunProcessingBean processing trun command '{}' user '{}'", qto.getCommand(), getPrincipalName());
		if(qto.getCommand() != null) {
	        try {
	            TenantContext.setTenantId(qto.getTenantId());
	    		// In multitenant setups an unknown tenant is rejected before a session exists;
	    		// finally still clears the tenant.
	    		if(TAFJConfigurationFactory.isMultitenant()){
	    			if(!TAFJSystem.getInstance().tenantValidation(TenantContext.getTenantId())){
	    				logger.error("Invalid tenant id {}", TenantContext.getTenantId());
						qto.setResponse(1);
						if (qto.getOutputParameters() != null) {
							qto.getOutputParameters().add("Invalid tenant id");
						}
	    				return qto;
	    			}
	    		}
	    		//Check if the command is valid by pattern matching
	    		StringTokenizer st = new StringTokenizer(qto
						.getCommand());
				String[] args = new String[st.countTokens()];
				int i = 0;
				while (st.hasMoreTokens()) {
					args[i++] = st.nextToken();
				}
				if (checkCommand(args[0])) {
					//Initialise run
					logger.debug ("TRunProcessingBean creating new session command '{}' user '{}'", qto.getCommand(), getPrincipalName());
					// Prefill input is switched on for the new session before the runner is
					// initialised with it.
					jSession session = new jSession(null, qto.getCommand(), appServerTransactionMode);
					session.getIO().setPrefillInput(true);
					logger.debug ("TRunProcessingBean creating new runner command '{}' user '{}'", qto.getCommand(), getPrincipalName());
					runner = new trun();
					
					if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean runner initialisation");
					runner.initFromAS(session, args);
					
					//Set parameters if any
					if(qto.getInputParameters() != null) {
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean set input parameters");
						runner.DATA(qto.getInputParameters().toArray(new String[qto.getInputParameters().size()]));
					}
					
					//Register the async output listener
					if(qto.getOutputParameters() != null) {
						// Every output chunk is appended as its own list entry as it is produced,
						// whether or not it ends a line.
						IBasicOutputListener listener = new IBasicOutputListener() {
							@Override
							public void outputReady(String data, boolean isNewLine)
									throws Exception {
								qto.getOutputParameters().add(data);
							}
						};
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean set output listener");
						runner.addOutputListener(listener, true);
					}
					
					//JTA Transaction
					if(isJTA(qto)) {
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean is running within a JTA transaction managed by EB.TRANS, jta timeout is set to {} seconds", jtaTimeout);
						ejbContext.getUserTransaction().setTransactionTimeout(jtaTimeout);						
						runner.getSession().setUserTX(ejbContext.getUserTransaction());
						runner.getSession().setJta(true);
					} else if(isContainerManaged()) {
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean is running in container managed transaction mode");
					}
					
					//Register EJB timer
					int timeout = getTrunTimeout(qto);
					if (timeout > 0) {
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean registering {} seconds timeout", timeout);
						try {
							long duration = timeout * 1000L;
							TimerConfig tc = new TimerConfig(runner.getSession().getSessionMBeanName(), false);
							timer = timerService.createSingleActionTimer(duration, tc);
						} catch (Exception cause) {
							logger.warn ("TRunProcessingBean Error creating EJB timer", cause);
						}
					}

					//Execute run
					logger.info ("TRunProcessingBean starting runner command '{}' user '{}'", qto.getCommand(), getPrincipalName());
					long s = System.currentTimeMillis();
					int response = runner.run();
					long age = System.currentTimeMillis() - s;
					logger.info ("TRunProcessingBean runner completed for command '{}' user '{}' with status {} within {} ms", qto.getCommand(), getPrincipalName(), response, age);
					
					// Under container-managed transactions only status 1 marks rollback; any other
					// status leaves the transaction to complete normally.
					if(isContainerManaged() && response == 1) {
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean container marked for rollback return status is 1");
						ejbContext.setRollbackOnly();
					}
					//Build response
					qto.setResponse(response);
				} else {
					logger.warn ("TRunProcessingBean command '{}' user '{}' is not authorized", qto.getCommand(), getPrincipalName());
					qto.setResponse(1);
					if (qto.getOutputParameters() != null) {
						qto.getOutputParameters().add("trun command is not authorized");
					}
				}
			} catch (Exception e) {
				logger.error ("TRunProcessingBean Exception during trun processing command '" + qto.getCommand() +"' user '" + getPrincipalName () + "'", e);
				qto.setResponse(1);
				if (qto.getOutputParameters() != null) {
					qto.getOutputParameters().add("trun execution exception");
					if (e.getMessage() != null) {
						qto.getOutputParameters().add(e.getMessage());
					}
				}
			} finally { 
				if (timer != null) {
					try {
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean cancelling timer");
						timer.cancel();
					} catch (Exception e) {
						if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean Exception cancelling timer", e);
					}
				}
				timer = null;
				if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean releasing runner and session");
				endTAFJSession();
				logger.info ("TRunProcessingBean trun processed session released command '{}' user '{}'", qto.getCommand(), getPrincipalName());
				TenantContext.setTenantId(null);
			}
		} else {
			logger.warn ("TRunProcessingBean command '{}' user '{}' is invalid", qto.getCommand(), getPrincipalName());
			qto.setResponse(1);
			if (qto.getOutputParameters() != null) {
				qto.getOutputParameters().add("trun command is invalid");
			}
		}
		return qto;
	}
	
	/**
	 * Fires when a run outlives its timeout and asks the management bean to expire the session
	 * named in the timer info; the runner is not touched directly here.
	 */
	@Timeout
	public void setSessionExpired(Timer timer) {
		ObjectName sessionMBeanObjectName = (ObjectName) timer.getInfo();
		if(managementEjb != null && sessionMBeanObjectName != null){
			if (logger.isWarnEnabled()) logger.warn ("TRunProcessingBean session expiration {}", sessionMBeanObjectName.toString());
			managementEjb.setSessionExpired(sessionMBeanObjectName);
		}
	}
	
	/**
	 * The pattern source is the injected or configured allowedCommand, else the system property,
	 * whose value is then kept in allowedCommand; null disables trun. matches() requires the whole
	 * token to match: "A|B" accepts "A" but not "AB". An invalid regex rejects every command.
	 */
	private boolean checkCommand(final String command) {
		if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean allowedCommand is set to {}", allowedCommand);
		if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean {} is set to {}", "temn.tafj.appserver.trun.allowed.commands", TAFJSystem.getInstance().getProperty("temn.tafj.appserver.trun.allowed.commands"));
		if(allowedCommand == null || allowedCommand.isEmpty()) {
			allowedCommand = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.trun.allowed.commands");
			if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean 'allowedCommand' parameter is set to '{}'", allowedCommand);
			if(allowedCommand == null) {
				logger.error("TRunProcessingBean 'allowedCommand' parameter is null and doesn't define a valid regex, trun is disabled");
				return false;
			}
		}
		
		if(allowedCommandPattern == null) {
			try {
				allowedCommandPattern = Pattern.compile(allowedCommand);
			} catch(PatternSyntaxException e) {
				logger.error("TRunProcessingBean 'allowedCommand' parameter doesn't define a valid regex '{}', trun is disabled", allowedCommand);
				return false;
			}
		}
		
		if(allowedCommandPattern != null) {
			Matcher m = allowedCommandPattern.matcher(command);
			return m.matches();
		} else {
			return false;
		}
	}
	
	/**
	 * Shuts the session down and drops the runner; does nothing when either is missing.
	 */
	private void endTAFJSession() {
		if(runner != null && runner.getSession() != null){
			runner.getSession().shutDown();
			runner = null;
		}
	}
	
	/**
	 * The transaction mode is taken from the context before TAFJSystem is initialised, and the
	 * configuration override runs last so it replaces injected values.
	 */
	@PostConstruct
    public void ejbCreate() throws EJBException {
		if(ejbContext == null)
			ejbContext = JMSUtilities.INSTANCE.lookupEJBContext();
		appServerTransactionMode = JMSUtilities.INSTANCE.setAppServerContext(ejbContext);
		TAFJSystem.init(new String[0], "EJB");
		JMSUtilities.INSTANCE.validateAppServerName();
		overrideApplicationConfiguration();
	}
	
	/**
	 * Shuts down any runner still present, for example when the instance is destroyed during a
	 * run.
	 */
	@PreDestroy
	public void ejbDestroy() throws EJBException {
		ejbContext = null;
		endTAFJSession();
	}

	/**
	 * Under container-managed transactions this is always false; otherwise a per-call override
	 * wins over the configured value.
	 */
	private boolean isJTA(final TRunCallObject qto) {
		if(isContainerManaged()) {
			return false;
		}
		if(qto.getJtaOverride() != null) {
			if (logger.isDebugEnabled()) logger.debug ("TRunProcessingBean default trun isJTA {} is overriden by user jta {}", isJTA, qto.getJtaOverride());
			return qto.getJtaOverride();
		} else {
			return isJTA;
		}
	}
	
	/**
	 * A per-call override wins even when zero or negative, which disables the timer for that run.
	 */
	private int getTrunTimeout(final TRunCallObject qto) {
		if(qto.getTrunTimeoutOverride() != null) {
			if (logger.isInfoEnabled()) logger.info ("TRunProcessingBean default trun timeout {} is overriden by user timeout {}", trunTimeout, qto.getTrunTimeoutOverride());
			return qto.getTrunTimeoutOverride();
		} else {
			return trunTimeout;
		}
	}
	
	private boolean isContainerManaged() {
		return (AppserverTransactionMode.CONTAINER.equals(appServerTransactionMode));
	}

	public int getDefaultTimeout() {
		return trunTimeout;
	}

	public String getAllowedCommand() {
		return allowedCommand;
	}

	public boolean isJta() {
		return isJTA;
	}
	
	/**
	 * Every logging call in trun goes through here, so a missing principal aborts the call with
	 * SecurityException.
	 */
	private String getPrincipalName() {
		if (ejbContext.getCallerPrincipal() != null) {
			return ejbContext.getCallerPrincipal().getName();
		} else {
			throw new SecurityException ("An authenticated user must be used to access tRun EJB");
		}
	}
}
