package com.fendenor.tafj.jlp;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.jms.JMSUtilities;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;

/**
 * Lazily builds one JNDI context per instance and reuses it for all later lookups.
 */
public class PluginUtilities {
	private Context jndiContext = null;
	final static Logger logger = LoggerFactory.getLogger("PRINTER");
	
	/**
	 * This method generically obtains an object reference from JNDI when given it's lookup name
	 * 
	 * @param jndiLookupName
	 * The JNDI lookup string of the ConnectionFactory to get
	 * @return The object retrieved from the JNDI lookup
	 * @throws NamingException 
	 */
	public Object jndiLookup(String jndiLookupName) throws NamingException {
		Object objectFound = null;
		// The context is created once; a failed creation leaves it null so the next call tries
		// again.
		if (jndiContext == null) {
			// Create a JNDI context for the lookup
			Properties jndiProperties = new Properties();
			// Check if we are running in WAS
			if (JMSUtilities.checkAppServer(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS)) {
				// Specify JNDI context for WAS
				jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
				// Outside WAS the properties stay empty and the default initial context factory
				// from the environment is used.
				logger.debug("jndiLookup-->Running in WAS context");
			}
			try {
				jndiContext = new InitialContext(jndiProperties);
			} catch (NamingException e) {
				logger.error("Could not create JNDI API context: " + e.toString(), e);
				throw e;
			}
		}

		try {
			// Failures are logged with the lookup name and rethrown unchanged, so callers still
			// see the original NamingException type.
			objectFound = jndiContext.lookup(jndiLookupName);
		} catch (NoInitialContextException e) {
			logger.error("JNDI API lookup failed: " + jndiLookupName, e);
			throw e;
		} catch (NamingException e) {
			logger.error("JNDI API lookup failed: " + jndiLookupName, e);
			throw e;
		}
		return objectFound;
	}
}
