/*
 * Hands out scheduled executors. When the application-server mode property is true, it first tries
 * a container-managed executor, looked up by the JNDI name held in another property. If that
 * yields nothing, it builds a local thread pool instead. The daemon variants differ only in that
 * the local pool's threads are daemon threads, so they do not keep the JVM running.
 */
package com.fendenor.tafj.common.executor;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *
 * Factory that produces the default types of <code>ScheduledExecutorService</code> for TAFJ.
 *
 *
 */
public class ExecutorServiceFactory {

	private static Logger loggerEJB = LoggerFactory.getLogger("EJB");

	public static ScheduledExecutorService getManagedExecutorService() {
		String managedExecutorJndi=TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_MANAGED_EXECUTOR);
		// An unset or empty JNDI name means no managed executor is configured, so null is returned
		// and the callers build their own pool.
		if (managedExecutorJndi!=null && !managedExecutorJndi.isEmpty()) {
			try {
				InitialContext context = new InitialContext();
				return  (ScheduledExecutorService) context.lookup(managedExecutorJndi);
			} catch (NamingException e) {
				loggerEJB.error("ExecutorServiceFactory failed to lookup DefaultManagedScheduledExecutorService {}", managedExecutorJndi, e);
				return null;
			}
		}
		return null;
	}
	
	public static ScheduledExecutorService getExecutorService() {
		return getExecutorService(1);
	}

	public static ScheduledExecutorService getExecutorService(int noOfThreads) {
		ScheduledExecutorService executor=null;
		// Boolean.valueOf is false for a missing property or for any text other than "true" in any
		// case, so the managed lookup is then skipped.
		if (Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_MODE))) {
			executor=getManagedExecutorService();
		}
		if (executor==null) 
			executor=Executors.newScheduledThreadPool(noOfThreads);
		return executor;
	}

	public static ScheduledExecutorService getDaemonExecutorService() {
		return getDaemonExecutorService(1);
	}

	public static ScheduledExecutorService getDaemonExecutorService(int noOfThreads) {
		ScheduledExecutorService executor=null;
		if (Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_MODE))) {
			executor=getManagedExecutorService();
		}
		if (executor==null)
			executor= Executors.newScheduledThreadPool(noOfThreads,
					new ThreadFactory() {
						@Override
						public Thread newThread(Runnable target) {
							Thread t = new Thread(target);
							t.setDaemon(true);
							return t;
						} 
					});

		return executor;
	}

}
