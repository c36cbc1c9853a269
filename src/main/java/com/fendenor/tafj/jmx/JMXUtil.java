/*
 * Helpers for locating a local MBeanServer, getting a jSessionManagementMBean proxy from it, and
 * starting or stopping a JBoss MDB through a remote JMX connection looked up in JNDI. The server
 * returned by findMBeanServer can be passed to findjSessionFromMBS. JMXMANAGEMDBSTATUS unwraps
 * jVar arguments and writes the boolean outcome of jboss42MDBStatusManagement into its exception
 * variable. Failures are logged and turned into null or false rather than thrown.
 */
package com.fendenor.tafj.jmx;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSessionManagementMBean;
import com.fendenor.tafj.common.jVar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.naming.Context;

public class JMXUtil {

	private static Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Returns the first MBeanServer in this JVM. When lookForTAFJDomain is true, it instead
	 * returns the first server that has a domain whose name starts with "TAFJ". It returns null
	 * when no server qualifies.
	 */
	public static MBeanServer findMBeanServer(final boolean lookForTAFJDomain) {
		MBeanServer mBeanServer = null;
		
		@SuppressWarnings("rawtypes")
		final ArrayList mbsList = MBeanServerFactory.findMBeanServer(null);
		logger.debug("MBS found : " + mbsList);

		boolean found = false;
		int i = 0;
		// The loop condition checks found, so scanning stops at the first match and later servers
		// are not examined.
		for (final Iterator mbsIt = mbsList.iterator(); mbsIt.hasNext()
				&& !found;) {
			final MBeanServer domainMbeanServer = (MBeanServer) mbsIt.next();
			logger.debug("MBeanServer " + i + " found.");
			logger.debug("Deafult Domain: "
					+ domainMbeanServer.getDefaultDomain());
			final String domains[] = domainMbeanServer.getDomains();
			logger.debug("Number of domains : " + domains.length);
			logger.debug("MBeanCount: "
					+ domainMbeanServer.getMBeanCount());
			if (lookForTAFJDomain) {
				for (final String domain : domains) {
					if (domain.startsWith("TAFJ")) {
						logger.info("Found mbs with TAFJ domain.");
						mBeanServer = domainMbeanServer;
						found = true;
						// This break leaves only the domain loop; found is what ends the outer
						// loop.
						break;
					}
				}

				// mBeanServer can only be null here when this server had no TAFJ domain, because a
				// match on an earlier server would have ended the loop.
				if (mBeanServer == null) {
					logger.debug("No domain TAFJ found in : "
							+ domainMbeanServer);
				}
			} else {
				mBeanServer = domainMbeanServer;
				logger.info("mbs is set to the first MBeanServer found");
				found = true;
			}

			i++;
		}

		if (logger.isDebugEnabled() && mBeanServer == null) {
			logger.debug("mbserver return is null");
		}
		return mBeanServer;
	}

	/**
	 * Queries the server with objectNameString, which may be a pattern, and returns a proxy over
	 * the first matching MBean that is an instance of jSession. It returns null when nothing
	 * matches, when the name is malformed or when any exception occurs. The proxy implements
	 * jSessionManagementMBean and is cast unchecked to E, so a wrong E fails only where the caller
	 * uses the result.
	 */
	@SuppressWarnings("unchecked")
	public static <E> E findjSessionFromMBS(final MBeanServer mBeanServer, final String objectNameString) {

		E jSession = null;
		try {
			final ObjectName iObjectname = new ObjectName(objectNameString);
			final Set mBeanSet = mBeanServer.queryMBeans(iObjectname, null);

			// A set size is never negative, so this branch means an empty result.
			if (mBeanSet.size() <= 0) {
				logger.error("No MBean found for objectname: "
						+ objectNameString);
			} else if (mBeanSet.size() > 0) {
				if (mBeanSet.size() > 1) {
					logger.warn("Multiple MBean found for "
							+ objectNameString + " will return the first one.");
				}

				for (final Iterator iObjectNameIt = mBeanSet.iterator(); iObjectNameIt
						.hasNext();) {
					final ObjectInstance objI = (ObjectInstance) iObjectNameIt
							.next();
					if (logger.isDebugEnabled()) {
						logger.debug("ObjI class name:" + objI.getClassName());
						logger.debug("ObjI obj name:" + objI.getObjectName());
						logger.debug("isInstance of:"
								+ mBeanServer.isInstanceOf(objI.getObjectName(),
										"com.fendenor.tafj.common.jSession"));
					}

					// MBeans that are not jSession instances are skipped; if none qualifies, null
					// is returned even though the query matched.
					if (mBeanServer.isInstanceOf(objI.getObjectName(),
							"com.fendenor.tafj.common.jSession")) {
						// JMX.newMBeanProxy forwards each interface call through mBeanServer to
						// the registered MBean.
						jSession = (E) JMX.newMBeanProxy(mBeanServer,
								objI.getObjectName(),
								jSessionManagementMBean.class);
						break;
					}
				}
			}

		} catch (final Exception e) {
			logger.error("Error ", e);
		}
		return jSession;
	}
	
 	/**
 	 * Looks up the JBoss RMI adaptor in ctx, invokes the operation named by command on objectName,
 	 * then reads StateString to confirm the result. It returns true only when "stop" leaves the
 	 * state "Stopped" or "start" leaves it "Started".
 	 */
 	public static boolean jboss42MDBStatusManagement(final Context ctx, final String objectName, final String command) {

		// Starts true and is set to false if an exception is caught, so a failed lookup or invoke
		// reports failure.
		boolean status = true;

		try {
			final MBeanServerConnection mBeanServer = (MBeanServerConnection) ctx
					.lookup("jmx/invoker/RMIAdaptor");
			final ObjectName iObjectname = new ObjectName(objectName);
			// Null params and signature select an operation that takes no arguments.
			mBeanServer.invoke(iObjectname, command, null, null);

			final String jBossMDBStatus = (String) mBeanServer.getAttribute(
					iObjectname, "StateString");

			// Both comparisons are case-sensitive. For example, command "stop" with state
			// "Stopped" gives true, while any other command, such as "restart", always gives
			// false.
			if ((jBossMDBStatus.equals("Stopped") && command.equals("stop"))
					|| (jBossMDBStatus.equals("Started") && command
							.equals("start"))) {
				status = true;
			} else {
				logger.error("jboss42MDBStatusManagement invalid states. Method: "
						+ command + " status : " + jBossMDBStatus);
				status = false;
			}
		} catch (final Exception e) {
			logger.error("Error stopping/starting jBoss MDB.", e);
			status = false;
		}

		return status;
	}

	/**
	 * Bridges jVar arguments to jboss42MDBStatusManagement. The naming context is the object
	 * wrapped by the first jVar, and the boolean result is stored into h_EXCEPTION, which is also
	 * returned.
	 */
	public static jVar JMXMANAGEMDBSTATUS(final jVar h_NAMING_CONTEXT, final jVar h_OBJECT_NAME,
			final jVar h_COMMAND, final jVar h_EXCEPTION) {

		final Object nContext = h_NAMING_CONTEXT.getObject();
		final String objectName = h_OBJECT_NAME.toString();
		final String command = h_COMMAND.toString();

		// When the wrapped object is not a JNDI Context, no call is made and h_EXCEPTION comes
		// back holding whatever value it had before.
		if (nContext instanceof Context) {
			h_EXCEPTION.set(jboss42MDBStatusManagement((Context) nContext,
					objectName, command));
		}

		return h_EXCEPTION;
	}

}
