/*
 * Gathers the names that the application-server side looks up or attaches: JMS factories and
 * destinations, datasource and transaction resource names, message properties and event texts,
 * logger names and EJB locations. Values taken from TAFJPropertyDefinition come from its
 * getDefaultValue calls and are evaluated once, when the interface is initialised.
 */
package com.fendenor.tafj.common.constants;

import com.fendenor.tafj.configuration.TAFJPropertyDefinition;

public interface ConstantsAppServer
{
	// ///////////////////////////////
	// Connection factories and queues
	// ///////////////////////////////

	public static final String	RESSOURCE_REF_JMS_Q_CNX_FACTORY				= TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getDefaultValue();

	/**
	 * Topic Connection Factory
	 */
	public static final String	RESSOURCE_REF_JMS_T_CNX_FACTORY				= TAFJPropertyDefinition.APPSERVER_TOPIC_CONNECTION_FACTORY.getDefaultValue();

	/**
	 * Execution queue.
	 */
	public static final String	RESSOURCE_REF_JMS_EXEC_QUEUE				= TAFJPropertyDefinition.APPSERVER_QUEUE_EXEC.getDefaultValue();

	/**
	 * TEC events topic.
	 */
	public static final String	RESSOURCE_REF_JMS_TECEVENTS_TOPIC			= TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getDefaultValue();

	/**
	 * Management topic.
	 */
	public static final String	RESSOURCE_REF_JMS_MANAGEMENT_TOPIC			= TAFJPropertyDefinition.APPSERVER_TOPIC_MANAGEMENT.getDefaultValue();

	// /////////////////////////////////
	// Default Ressource names
	// /////////////////////////////////

	public static final String	DEFAULT_RESSOURCE_DATASOURCE_NAME			= TAFJPropertyDefinition.APPSERVER_T24_DS_NAME.getDefaultValue();
	/**
	 * Unlike the neighbouring datasource names, this one is a fixed literal in the java:comp/env
	 * component namespace rather than a property default.
	 */
	@Deprecated
	public static final String	DEFAULT_RESSOURCE_LOCKING_DATASOURCE_NAME	= "java:comp/env/jdbc/t24LockingDataSource";
	public static final String	DEFAULT_RESSOURCE_NOTX_DATASOURCE_NAME		= TAFJPropertyDefinition.APPSERVER_T24_NOTX_DS_NAME.getDefaultValue();
	public static final String	DEFAULT_RESSOURCE_RO_DATASOURCE_NAME		= TAFJPropertyDefinition.APPSERVER_T24_RO_DS_NAME.getDefaultValue();
	public static final String	DEFAULT_RESSOURCE_API_DATASOURCE_NAME		= TAFJPropertyDefinition.APPSERVER_API_DS_NAME.getDefaultValue();
	/**
	 * The standard Java EE JNDI name under which the container exposes the UserTransaction object.
	 */
	public static final String	DEFAULT_RESSOURCE_TRANSACTION_NAME			= "java:comp/UserTransaction";

	// ///////////////////////////
	// Properties
	// ///////////////////////////

	/**
	 * Property holding the incoming OFS Source Name.
	 */
	public static final String	PROPERTY_OFS_SOURCE							= "OFS_SOURCE";

	// ///////////////////////////
	// Default Logger names
	// ///////////////////////////
	/**
	 * Default Logger name for the MDB.
	 */
	public static final String	MDB_DEFAULT_LOGGER_NAME						= "MDB";

	/**
	 * Default Logger name for the EJBs.
	 */
	public static final String	EJB_DEFAULT_LOGGER_NAME						= "EJB";

	/**
	 * JMS message internal property for the start time
	 */
	public static final String	MSG_START_TIME								= "startTime";

	/**
	 * Literal strings such as this are compile-time constants copied into every class that reads
	 * them, so changing one means recompiling those classes. The property-derived names above are
	 * read at run time instead.
	 */
	public static final String	T24MONITOR_MESSAGE_EVENT_VERSION			= "0";
	public static final String	DESCRIBE_T24MBEAN_EVENT_TEXT				= "DESCRIBE_T24MBEAN";
	public static final String	COB_PROGRESS_EVENT_TEXT						= "T24_COB_PROGRESS";
	public static final String	TEC_METRIC_EVENT_TEXT						= "T24_TEC_METRIC";
	public static final String	TEC_ENQUIRY_EVENT_TEXT						= "T24_TEC_ENQUIRY";

	// Message type aka payload
	public static final String	TEC_ACTIVATION								= "T24MONITOR";
	public static final String	MESSAGE_TYPE_TEXT							= "TEXT";
	public static final String	MESSAGE_TYPE_BYTE							= "BYTE";

	public static final String	MESSAGE_CHARSET_HEADER_PROPERTY				= "CHARSET";

	// ///////////////////////////
	// EJB locations
	// ///////////////////////////

	public static final String	TAFJJEE_EJB_LOC								= "TAFJJEE_EAR/TAFJJEE_EJB";
	public static final String	TAFJJEE_MICRO_EJB_LOC						= "TAFJJEE_Micro";
	public static final String	HOSTNAME									= "hostname";

}
