/*
 * Defines configuration property names paired with default values for application-server
 * behaviour. The areas covered are message timing, container transactions, OSGi mode, naming
 * lookup, the messaging connection factory, OSGi datasource lookups, server identity, allowed
 * commands and monitoring proxies. Each KEY_PROP_ string is a property name, and the DEFAULT_
 * constant next to it is the value used when that property is absent. Two constants are taken from
 * TAFJPropertyDefinition when this interface is first initialised, so that definition must load
 * first.
 */
package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.configuration.TAFJPropertyDefinition;

/**
 * Constants relating to the APP server
 */
public interface ConstantsKeyAppserver {
    /**
     * track message time
     */
    String KEY_PROP_TRACK_MSG_TIME = "temn.tafj.appserver.track.msg.time";
    boolean DEFAULT_TRACK_MSG_TIME = false;
	/**
	 * Taken from the central property definition rather than written as a literal, so the two
	 * cannot drift apart.
	 */
	String KEY_PROP_APPSERVER_MODE = TAFJPropertyDefinition.APPSERVER_MODE.getKey();
	/**
	 * Boolean.valueOf gives true only for the text "true" in any letter case; any other default
	 * text, null included, gives false.
	 */
	boolean DEFAULT_APPSERVER_MODE = Boolean.valueOf(TAFJPropertyDefinition.APPSERVER_MODE.getDefaultValue());
	String KEY_PROP_TRANSACTION_STARTED_CONTAINER_MODE = "temn.tafj.transaction.started.container.mode";
	boolean DEFAULT_TRANSACTION_STARTED_CONTAINER_MODE = true;
	String KEY_PROP_OSGI_MODE = "temn.tafj.osgi.mode";
	boolean DEFAULT_OSGI_MODE = false;
	
	/**
	 * Binding provider factory
	 */
	String KEY_PROP_APPSERVER_NAMING_FACTORY = "temn.tafj.appserver.naming.factory";
	String DEFAULT_APPSERVER_NAMING_FACTORY = "org.jnp.interfaces.NamingContextFactory";
    
	/**
	 * Naming URL packages
	 */
	String KEY_PROP_APPSERVER_NAMING_URL_PKGS = "temn.tafj.appserver.naming.url.pkgs";
	String DEFAULT_APPSERVER_NAMING_URL_PKGS = "org.jboss.naming";
	
    /**
     * Represents the URL for a specific name provider
     */
	String KEY_PROP_APPSERVER_NAMING_URL = "temn.tafj.appserver.naming.url";
	String DEFAULT_APPSERVER_NAMING_URL = "localhost:1099";
	
	/**
	 * Messaging resource
	 */
	String KEY_PROP_APPSERVER_QUEUE_CONN_FACTORY   = "temn.tafj.appserver.queue.conn.factory";
	String DEFAULT_APPSERVER_QUEUE_CONN_FACTORY = "ConnectionFactory";
	/*
	 * t24DS resource for OSGi environment
	 */
	String KEY_PROP_OSGI_T24_DS = "temn.tafj.appserver.osgi.t24.datasource";
	/**
	 * A JNDI name in osgi:service form: the interface name, then an LDAP-style filter on
	 * osgi.jndi.service.name that picks out one registered DataSource.
	 */
	String DEFAULT_OSGI_T24_DS = "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/t24DataSource)";
	
	/*
	 * t24locking DS resource for OSGi environment
	 */
	String KEY_PROP_OSGI_T24LOCKING_DS = "temn.tafj.appserver.osgi.t24.locking.datasource";
	String DEFAULT_OSGI_T24LOCKING_DS = "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/t24LockingDataSource)";
	
	/*
	 * api DS resource for OSGi environment
	 */
	String KEY_PROP_OSGI_API_DS = "temn.tafj.appserver.osgi.api.datasource";
	String DEFAULT_OSGI_API_DS = "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/apiDataSource)";
	
	/*
	 * t24 read only DS resource for OSGi environment
	 */
	String KEY_PROP_OSGI_T24_RO_DS = "temn.tafj.appserver.osgi.t24.ro.datasource";
	/**
	 * Same lookup form as the other OSGi datasources, differing only in the filtered service name.
	 */
	String DEFAULT_OSGI_T24_RO_DS = "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/t24RODataSource)";

	/* enumeration for application server name */
	static enum VALUES_APPSERVER_NAME {
		JBOSS,
		WAS,
		WEBLO,
		LIBERTY
	}
	/**
	 * No default is declared for the transaction mode, unlike most keys here.
	 */
	String KEY_PROP_APPSERVER_TRANSACTION_MODE = "temn.tafj.appserver.transaction.mode";
	String KEY_PROP_APPSERVER_NAME = "temn.tafj.appserver.name";
	String KEY_PROP_DEFAULT_APPSERVER_NAME = "temn.tafj.default.appserver.name";
	String KEY_PROP_EXECUTE_SERVLET_ALLOWED_COMMANDS = "temn.tafj.appserver.execute.servlet.allowed.commands";
	/**
	 * Despite its KEY_PROP_ prefix, this holds a value, the default command list, not a property
	 * name.
	 */
	String KEY_PROP_DEFAULT_EXECUTE_SERVLET_ALLOWED_COMMANDS = "START.TSM";
	String KEY_PROP_TRUN_ALLOWED_COMMANDS = "temn.tafj.appserver.trun.allowed.commands";
	/**
	 * This default is an enum constant, not text, so comparing it with a configured string needs
	 * its name().
	 */
	VALUES_APPSERVER_NAME DEFAULT_APPSERVER_NAME = VALUES_APPSERVER_NAME.JBOSS;
	String KEY_PROP_MONITORING_CREATE_DS_PROXY = "temn.tafj.monitoring.create.proxy"; /* whether to create proxy dataSources for monitoring */
	boolean DEFAULT_MONITORING_CREATE_DS_PROXY = true;
	String KEY_PROP_CREATE_NORMAL_SESSION_FOR_XA_CNF = "temn.tafj.appserver.create.normal.sessions.for.xa.cnf";
	boolean DEFAULT_CREATE_NORMAL_SESSION_FOR_XA_CNF = false;
}
