/*
 * Runs a named program through a TAFJRuntime for a session bean and wraps the call in the
 * transaction handling chosen by the bean's flags. ejbCreate works out whether the container or
 * the bean owns transactions, builds and configures the runtime, and initialises its session.
 * callAPI may first re-initialise for a new tenant, then begins a user or runtime transaction,
 * calls the program, commits or rolls back as asked and returns a status string. The setters
 * change flags that stay on the instance and are read by every later callAPI. Under
 * container-managed transactions with a synchronization registry, lock release and connection
 * close wait for transaction completion instead of running inline.
 */
package com.fendenor.tafj.sb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.api.IMonitoredEJB;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.jms.JMSUtilities;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJBContext;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.UserTransaction;

/**
 * Session Bean implementation class ApiProcessingBean
 */
public class ApiProcessingBean implements IMonitoredEJB, APIProcessingBeanLocal,
		APIProcessingBeanRemote {

	/**
	 * Field initialisers run before the constructor body, so the constructor can already log
	 * through this "EJB" logger.
	 */
	protected Logger logger = LoggerFactory.getLogger("EJB");

	@Resource
	public EJBContext ejbContext;

	/**
	 * Set once in ejbCreate. It is null until then, so isContainerManaged returns false and the
	 * BEAN test in callAPI fails.
	 */
	private AppserverTransactionMode appServerTransactionMode;

	/**
	 * The transaction synchronization register.
	 */
	@Resource
	private TransactionSynchronizationRegistry tsr;
	/**
	 * indicates whether we should register an lock release synchronisation.
	 * this can be switched off globally via the configuration.
	 */
	@Resource(name = "disableTsr")
	public boolean disableTsr = false;

	/**
	 * Handed to the runtime as OFS_SOURCE by initSession and returned by getRequestType. A new
	 * value from setOfsSource reaches the runtime only at the next initSession.
	 */
	@Resource(name = "ofsSource")
	private String ofsSource = "GCS";
	/**
	 * In bean-managed mode this makes callAPI hand the context's UserTransaction to the runtime,
	 * and results are labelled as user-transaction outcomes.
	 */
	@Resource(name = "isJTA")
	private boolean isJTA = false;
	/**
	 * Passed to runtime.init, so a change only reaches the runtime after the next initSession. In
	 * callAPI it also turns on the runtime begin/commit/rollback path.
	 */
	@Resource(name = "isSuperTransaction")
	private boolean isSuperTransaction = false;
	private boolean isCommit = false;
	private boolean isRollback = false;
	/**
	 * Defaults to true. When false, callAPI puts the runtime in JTA mode and leaves begin and
	 * commit to the runtime path instead of the bean.
	 */
	private boolean isExternalTransaction = true;
	private boolean isReleaseLocks = false;
	private boolean isCloseConnection = false;

	/**
	 * In seconds: callAPI multiplies it by 1000, so 30 becomes 30000. Zero or less leaves the
	 * runtime timeout unchanged.
	 */
	@Resource(name = "timeout")
	private long timeout = 0;

	/**
	 * Changed only by setTenantId, which also raises switchTenantContext so the next callAPI
	 * re-initialises the runtime with this value.
	 */
	private String tenantId;
	private boolean switchTenantContext = false;
	private TAFJRuntime runtime;
	/**
	 * Set in ejbCreate. When true, callAPI registers the completion synchronization on every call
	 * and skips its own lock release and connection close.
	 */
	protected boolean releaseLockDiffered = false;

	/**
	 * Default constructor.
	 */
	public ApiProcessingBean() {
		if (logger.isDebugEnabled()) {
			logger.debug("In ApiProcessingBean constructor");
		}
	}

	public void setOfsSource(String source) {
		this.ofsSource = source;
	}

	public String getOfsSource() {
		return ofsSource;
	}

	/**
	 * Unboxes the argument, so a null Boolean throws NullPointerException. The other Boolean and
	 * Long setters behave the same way.
	 */
	public void setJTA(Boolean value) {
		this.isJTA = value.booleanValue();
	}

	public boolean isJTA() {
		return isJTA;
	}

	public void setSuperTransaction(Boolean value) {
		this.isSuperTransaction = value.booleanValue();
	}

	public boolean isSuperTransaction() {
		return isSuperTransaction;
	}

	public void setExternalTransaction(Boolean value) {
		this.isExternalTransaction = value.booleanValue();
	}

	public void setCommit(Boolean value) {
		this.isCommit = value.booleanValue();
	}

	public void setRollback(Boolean value) {
		this.isRollback = value.booleanValue();
	}

	public void setReleaseLocks(Boolean value) {
		this.isReleaseLocks = value.booleanValue();
	}

	public void setCloseConnection(Boolean value) {
		this.isCloseConnection = value.booleanValue();
	}

	public void setTimeout(Long value) {
		this.timeout = value.longValue();
	}

	/**
	 * Returns a status label, not the program's output. It also returns the message of any
	 * exception thrown while beginning or ending a user transaction. Exceptions from the runtime
	 * calls are not caught. Example: JTA off, super transaction on and commit on give
	 * runtime.begin, callJBC, commit and the result "SUPER TX COMMITED".
	 */
	public String callAPI(String programToCall, Object[] params) {
		logger.debug("In ApiProcessingBean callAPI programToCall {}", programToCall);
		logger.debug("In ApiProcessingBean callAPI ofsSource {}", ofsSource);
		logger.debug("In ApiProcessingBean callAPI superTransaction {}", isSuperTransaction);
		logger.debug("In ApiProcessingBean callAPI JTA {}", isJTA);
		logger.debug("In ApiProcessingBean callAPI externalTransaction {}", isExternalTransaction);
		logger.debug("In ApiProcessingBean callAPI commit {}", isCommit);
		logger.debug("In ApiProcessingBean callAPI rollback {}", isRollback);
		logger.debug("In ApiProcessingBean callAPI timeout {}", timeout);
		logger.debug("In ApiProcessingBean callAPI tenantId {}", tenantId);

		// Re-initialise before any transaction work so the runtime carries the newly set tenant.
		// Clearing the flag lets later calls reuse that session.
		if (switchTenantContext) {
			initSession();
			switchTenantContext = false;
		}

		String result = null;

		// A synchronization lasts for one transaction only, so it is registered again on each
		// call.
		if (releaseLockDiffered) {
			registerLockReleaseSync();
		}

		if (!isExternalTransaction) {
			runtime.setJta(true);
		}

		// Only bean-managed mode can obtain a UserTransaction from the context.
		// checkContainerManaged relies on that same call failing under container management.
		if (isJTA && !isContainerManaged()) {
			UserTransaction userTransaction = ejbContext.getUserTransaction();
			runtime.setUserTransaction(userTransaction);
			if (isExternalTransaction) {
				try {
					logger.debug("In ApiProcessingBean callAPI jta mode true and external transaction true - starting transaction");
					// If begin fails, the message is returned at once and the program is never
					// called.
					userTransaction.begin();
				} catch (Exception e) {
					logger.error("Error while starting transaction", e);
					return e.getMessage();
				}
			}
		}

		// The runtime opens its own transaction when the bean is not driving one: either JTA is
		// off, or JTA is on and the transaction is not external.
		if (isSuperTransaction) {
			if (!isJTA || !isExternalTransaction) {
				logger.debug("In ApiProcessingBean callAPI jta mode false and super transaction true - starting runtime transaction");
				runtime.begin();
			}
		}

		if (timeout > 0) {
			runtime.setTimeOut(1_000L * timeout);
		}

		runtime.callJBC(programToCall, params);

		// Uses the same condition as the begin step. If commit and rollback are both set, commit
		// runs first and the rollback label replaces its result.
		if (isSuperTransaction) {
			if (!isJTA || !isExternalTransaction) {
				String txSuffix = "";
				if (isCommit) {
					// For example, JTA on with an internal transaction and commit gives "SUPER TX
					// COMMITED USER TX".
					if (!isJTA) {
						logger.debug("In ApiProcessingBean callAPI jta mode false and super transaction true - commiting runtime transaction");
					} else {
						logger.debug("In ApiProcessingBean callAPI jta mode true and super transaction true - commiting userTX through runtime invocation");
						txSuffix = " USER TX";
					}
					runtime.commit();
					result = "SUPER TX COMMITED" + txSuffix;
				}

				if (isRollback) {
					if (!isJTA) {
						logger.debug("In ApiProcessingBean callAPI jta mode false and super transaction true - rollbacking runtime transaction");
					} else {
						logger.debug("In ApiProcessingBean callAPI jta mode true and super transaction true - rollbacking userTX transaction through runtime invocation");
				txSuffix = " USER TX";
			}
					runtime.rollback();
					result = "SUPER TX ROLLBACKED" + txSuffix;
				}
			}
		}

		// Ends the user transaction begun earlier in this call. After creation the mode is only
		// BEAN or CONTAINER, so this matches the !isContainerManaged test at begin. With neither
		// commit nor rollback set, the transaction is not ended here.
		if (isJTA && AppserverTransactionMode.BEAN.equals(appServerTransactionMode)
				&& isExternalTransaction) {
			UserTransaction userTransaction = ejbContext.getUserTransaction();
			try {
				if (isCommit) {
					logger.debug("In ApiProcessingBean callAPI jta mode true and external transaction true - going to commit user TX");
					userTransaction.commit();
					logger.debug("In ApiProcessingBean callAPI jta mode true and external transaction true - user TX commited");
					result = "USER TX COMMITED";
				}
				if (isRollback) {
					logger.debug("In ApiProcessingBean callAPI jta mode true and external transaction true - going to rollback user TX");
					userTransaction.rollback();
					logger.debug("In ApiProcessingBean callAPI jta mode true and external transaction true - user TX rollbacked");
					result = "USER TX ROLLBACKED";
				}
			} catch (Exception e) {
				logger.error("Error while ending transaction", e);
				return e.getMessage();
			}
		}

		// Only reached when no explicit commit or rollback set a label.
		if (result == null) {
			if (isJTA) {
				result = "T24 MANAGED USER TX";
			} else {
				result = "T24 MANAGED TX";
			}
		}

		// Inline cleanup runs only when no synchronization was registered. Otherwise
		// afterCompletion does both.
		if (isReleaseLocks && !releaseLockDiffered) {
			logger.debug("In ApiProcessingBean callAPI release locks");
			runtime.releaseLocking();
		}

		if (isCloseConnection && !releaseLockDiffered) {
			logger.debug("In ApiProcessingBean callAPI close connection");
			runtime.closeConnection();
		}

		return result;
	}

	/**
	 * Shuts the runtime down, then re-initialises the same runtime object with the current tenant,
	 * super-transaction flag and source.
	 */
	public void resetSession() {

		runtime.shutdown();
		initSession();
	}

	/**
	 * Falls back to a utility lookup when the context was not injected. The transaction mode must
	 * be known before the runtime is configured, and initSession comes after setTransactionMode.
	 */
	@PostConstruct
	public void ejbCreate() {

		if (ejbContext == null) {
			ejbContext = JMSUtilities.INSTANCE.lookupEJBContext();
		}

		appServerTransactionMode = checkContainerManaged(ejbContext);

		runtime = TAFJRuntimeFactory.getTAFJRuntime();
		runtime.setAppServerMode(true);
		runtime.setTransactionMode(appServerTransactionMode.name());
		initSession();

		// Deferred release needs three things: container-managed transactions, disableTsr off and
		// an injected registry.
		if (this.isContainerManaged() && !disableTsr && tsr != null) {
			this.releaseLockDiffered = true;
		}
	}

	/**
	 * Exceptions are logged and swallowed, so ejbCreate and callAPI carry on after a failed init.
	 */
	private void initSession() {

		try {
			runtime.init(isSuperTransaction, tenantId);
			runtime.setProperty("OFS_SOURCE", ofsSource);
		} catch (Exception e) {
			logger.error("Error while initiating session", e);
		}
	}

	@PreDestroy
	public void ejbDestroy() {
		if (logger.isDebugEnabled()) {
			logger.debug("In ejbDestroy clean the TAFJSession");
		}

		runtime.shutdown();
	}

	/**
	 * Probes the context. Under container-managed transactions getUserTransaction throws
	 * IllegalStateException, which selects CONTAINER. A successful call keeps BEAN.
	 */
	private AppserverTransactionMode checkContainerManaged(EJBContext context) {
		AppserverTransactionMode mode = AppserverTransactionMode.BEAN;
		try {
			context.getUserTransaction();
			if (logger.isDebugEnabled()) {
				logger.debug("ejbContext userTransaction is in bean mode.");
			}
		} catch (IllegalStateException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug("ejbContext userTransaction is in container mode.");
			}
			mode = AppserverTransactionMode.CONTAINER;
		}
		return mode;
	}

	/**
	 * Register a synchronization to release all locks and close transact connection.
	 */
	private void registerLockReleaseSync() {
		tsr.registerInterposedSynchronization(new Synchronization() {

			@Override
			public void beforeCompletion() {
				logger.debug("beforeCompletion registerLockReleaseSync");
			}

			// Status is not checked, so cleanup runs after both commit and rollback.
			@Override
			public void afterCompletion(int status) {
				logger.debug("afterCompletion registerLockReleaseSync");
				runtime.releaseLocking();
				runtime.closeConnection();
				logger.info("afterCompletion Lock released");
			}

		});
	}

	@Override
	public String getRequestType() {
		return ofsSource;
	}

	protected boolean isContainerManaged() {
		return AppserverTransactionMode.CONTAINER.equals(appServerTransactionMode);
	}

	/**
	 * Has effect only in multitenant configurations. The test compares the thread's TenantContext
	 * with the previously stored tenant, not with the argument. When it holds, the new id is
	 * stored and the next callAPI re-initialises.
	 */
	@Override
	public void setTenantId(String tenantId) {
		if (TAFJConfigurationFactory.isMultitenant()) {
			if ((TenantContext.getTenantId() != null
					&& !TenantContext.getTenantId().equals(this.tenantId))
					|| TenantContext.getTenantId() != this.tenantId) {
				this.switchTenantContext = true;
				this.tenantId = tenantId;
			}
		}
	}

}
