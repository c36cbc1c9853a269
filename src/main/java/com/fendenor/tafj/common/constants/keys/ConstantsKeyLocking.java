package com.fendenor.tafj.common.constants.keys;

/**
 * <CODE>ConstantsKeyLocking</CODE> just holds a set of configuration keys, which steer the
 * locking service in TAFJ. It may happen, that some of these keys are also used for
 * locking in T24.
 * 
 *
 */
public interface ConstantsKeyLocking {

	/**
	 * Property with the type of locking to be used, JDBC by default.
	 */
	public static final String KEY_PROP_LOCKING_MODE = "temn.tafj.locking.mode";
	
	/** What type of locking to use by default */
	public static final String	DEFAULT_LOCKING_MODE			= "JDBC";
	
	/** key for the listening socket host */
	public static final String KEY_PROP_LOCKING_HOST = "temn.tafj.locking.hostname";

	/** the default socket host */
	public static final String DEFAULT_LOCKING_HOST = "127.0.0.1";
	
	/** key for the listening socket port */
	public static final String KEY_PROP_LOCKING_PORT = "temn.tafj.locking.port";

	/** the default socket port */
	public static final String DEFAULT_LOCKING_PORT = "7425";

	/** Key to say whether to release locks with trans. */
	public static final String	KEY_PROP_RELEASE_LOCK_WITH_TRANS = "temn.release.lock.with.trans";
	/** True if released locks are always done with trans.*/
	public static final boolean DEFAULT_RELEASE_LOCK_WITH_TRANS	 = true;

	/** Flag whether the client should send callstacks on the polling */
	public static final String KEY_PROP_LOCKING_CALLSTACK	= "temn.tafj.locking.callstack";

	/** Default is to not send callstacks */
	public static final boolean DEFAULT_LOCKING_CALLSTACK = false;

	/** If true then the lockmanager daemon should be started when the first lock
	 * request is processed. */
	public static final String KEY_PROP_LOCKING_AUTOSTART = "temn.tafj.locking.start.automatically";

	/** Default is to not start the lockmanager daemon if it is not already started */
	public static final boolean	DEFAULT_LOCKING_AUTOSTART = false;
	

	/** Property key, with the name of the lock controller server. Needed to prevent multiple lockmanager servers running */
	public static final String KEY_PROP_LOCKING_NAME = "temn.tafj.locking.name";

	/** Default lock manager name. If this is empty, then it will be set to name of host */
	public static final String DEFAULT_LOCKING_NAME = "";

	/** if the lock manager uses an external system as a backing store for locks and the lockmanager software crashes, then
	 * if this property is true then the lockmanager will reconnect to the existing locks if they exist, otherwise the lock manager
	 * will reset all locks on startup. */
	public static final String KEY_PROP_SHARE_CONNECTION = "temn.release.share.connection";

	/** Whether the lockmanager resets locks if it crashes. */
	public static final boolean DEFAULT_SHARE_CONNECTION = false;

	/** Used to control how long a thread should wait for a lock.
	 *  Only used during H2 JDBC locking.*/
	public static final String KEY_DB_LOCKING_TIMEOUT_H2 = "temn.tafj.jdbc.h2.db.locking.timeout";

	/** The default is to wait 10 minutes for a lock (600000 milli seconds).
	 *  Only used during H2 JDBC locking. */
	public static final int DEFAULT_DB_LOCKING_TIMEOUT_H2 = 600000;

	/** Used to control how long a thread should wait for a lock.
	 *  Only used during DB2 JDBC locking.*/
	public static final String KEY_DB_LOCKING_TIMEOUT_DB2 = "temn.tafj.jdbc.db2.db.locking.timeout";

	/** The default is to wait 10 minutes for a lock (10 * 60 = 600 seconds).
	 *  Only used during DB2 JDBC locking. */
	public static final int DEFAULT_DB_LOCKING_TIMEOUT_DB2 = 600;
	
	/** Property key to drive how many sets of locks the client will attempt before giving up.
	 *  Only used during JDBC locking. */
	public static final String KEY_PROP_LOCK_TRIES = "temn.tafj.jdbc.db.locking.tries";
	/** Number of attempts to make when locking.
	 *  Only used during JDBC locking. */
	public static final int DEFAULT_PROP_LOCK_TRIES = 1200;

	/** Table and record id separator */
	public static final char SEPARATOR_TABLE_RECID = '*';
	
	/** Sesionid item separator */
	public static final char SEPARATOR_SESSIONID_ITEM = '>';
	
	/** Control driven message byte prefix identify an order */
	public static final char ORDER_PROCESS = '(';

	/** Order to release all locks for a specified session */
	public static final char ORDER_RELEASE_LOCKS = 'R';

	/** Control driven message byte prefix identify an request */
	public static final char REQUEST_PROCESS = ')';

	/** Request to read the state of the LockManager 'A' tate*/
	public static final char REQUEST_STATE = 'A';

	/** Request to read the state of the LockManager 'S' tatus*/
	public static final char REQUEST_STATUS = 'S';

	/** Request to read the state of the LockManager 'L' ocks */
	public static final char REQUEST_SHOWLOCKS	= 'L';

	/** Control driven message byte prefix identify a command */
	public static final char COMMAND_PROCESS = ':';
	
	/** Command to take an exclusive lock process, wait for lock */
	public static final char COMMAND_TAKE_LOCK_WAIT = 'B';

	/** Command to take an exclusive lock process, no wait */
	public static final char COMMAND_TAKE_LOCK_NOWAIT = 'N';
	
	/** Command to release an lock concerning a measurement process */
	public static final char COMMAND_RELEASE_LOCK = 'R';
	
	/** Command to is locked process */
	public static final char COMMAND_IS_LOCKED = '?';
	
	/** Command to take a lock concerning a measurement process */
	public static final char COMMAND_CONTEXT_LOCK_WAIT = 'W';
	
	/** Control driven message byte prefix identify an context */
	public static final char CTX_PROCESS = '&';
	
	/** Control driven message byte value context is 'U' known */
	public static final byte CTX_UNKNOW = 0x00;
	
	/** Control driven message byte value context is 'W' worker */
	public static final byte CTX_CLIENT_WORKER = 0x01;
	
	/** Control driven message byte value context is 'C' client tools */
	public static final byte CTX_CLIENT_TOOLS = 0x02;
	
	/** Control driven message byte value context is 'S' server controller */
	public static final byte CTX_SERVER_CTRL = 0x03;
	
	/** Control driven message byte value context is 'P' server worker */
	public static final byte CTX_SERVER_WORKER = 0x04;
	
	/** Control driven message byte value state is 'D' disconnect */
	public static final byte STATE_DISCONNECT = 0x00;
	
	/** Control driven message byte value state is 'N' not define */
	public static final byte STATE_NOT_DEFINE = 0x01;
	
	/** Control driven message byte value state is 'A' alone */
	public static final byte STATE_ALONE = 0x02;
	
	/** Control driven message byte value state is 'S' standby */
	public static final byte STATE_STANDBY = 0x03;
	 
	/** Control driven message byte value state is 'A' active */
	public static final byte STATE_ACTIVE = 0x04;
	 
	/** Control driven message byte value status is 'W' wait */
	public static final byte STATUS_WAIT = 0x00;
	
	/** Control driven message byte value status is 'W' work */
	public static final byte STATUS_WORK = 0x01;
	
	/**
	 * Timeout period for divergence of database system clock and JVM clock (in seconds) default 48 hrs.
	 * Needed for the Oracle BIGINT allocator stored procedure  to determine if a Uniqueone has expired.
	 * 
	 */

	public static final String KEY_PROP_ORCL_ALLOCATE_UNIQUE_EXP_SECS	=	"temn.tafj.locking.orcl.allocate.unique.exp.secs";
	/** Default is 48 hours */
	public static final int DEFAULT_ORCL_ALLOCATE_UNIQUE_EXP_SECS		=	172800;

	/** Specifies the time in seconds to wait before resetting a JDBC Session for the Lock Manager Singleton. */
	public static final String KEY_PROP_WAIT_TIME_LOCKMANAGER_SESSION_RESET	=	"temn.tafj.lockmanager.crash.retry.interval";
	/** 
	 * Default time to wait before resetting a JDBC session when the lock manager crashes 
	 * If this value is 0, then there is no pause in processing.
	 */
	public static final int	DEFAULT_WAIT_TIME_LOCKMANAGER_SESSION_RESET		=	2;
	
	/** The time to wait in nano seconds for a lock
	 * */
	public static final String KEY_PROP_LOCK_PROC_WAIT			=	"temn.tafj.locking.trans.wait.nanosecond";

	/** Default wait time in nano seconds, only used by JDBC locking */
	public static final int	DEFAULT_PROP_LOCK_PROC_WAIT					=	0;

	/** tells whether Hash locks are used by the JDBC locking client. */
	public static final String KEY_PROP_DB_LOCK_USE_HASHLOCKS = "temn.tafj.jdbc.db.locking.use.hash.lock";

		/** DB2 does seem to prefer Hash locks to be used over a string based Process Name */
		public static final boolean DEFAULT_DB_LOCK_USE_HASHLOCKS		=	true;
	
	/** Specifies the number of Jop Id's that the client will batch up and send across to the server in 1 message,
	 * default is set to 15 so 15 job blocks would be combined. */
	public static final String KEY_PROP_LOCK_PROCHASH_CLIENT_SEND_BUFFER_SIZE = "temn.tafj.locking.prochash.client.send.buffer.size";

	/** Default value  */
	public static final int DEFAULT_PROP_LOCK_PROCHASH_CLIENT_SEND_BUFFER_SIZE	= 15;

	/** Specifies the time in milliseconds that the client will wait for a Jop Id result from the server after sending
	 * the request for a specific prochash. The client starts the timer when it sends the message and if the entry is not
	 * received by the time the timer is complete, it will end receiving any other results and will fire off messages for
	 * any outstanding entries it is waiting for.
	 */
	public static final String KEY_PROP_LOCK_PROCHASH_CLIENT_RECEIVE_BUFFER_SIZE = "temn.tafj.locking.prochash.client.receive.buffer.size";

	/**
	 * Default milli secs for the client to wait before setting off another set of process ids to the server once the client
	 * has sent all of it's blocks across to process in their batch.
	 */
	public static final int	DEFAULT_PROP_LOCK_PROCHASH_CLIENT_RECEIVE_BUFFER_SIZE = 1; 


	/** Specifies the number of Jop Id's that the server will batch up and send across to the client in 1 message,
	 * default is set to 15 so 15 result blocks would be combined. */
	public static final String KEY_PROP_LOCK_PROCHASH_SERVER_RECEIVE_BUFFER_SIZE = "temn.tafj.locking.prochash.server.receive.buffer.size";

	/** Default value  */
	public static final int DEFAULT_PROP_LOCK_PROCHASH_SERVER_RECEIVE_BUFFER_SIZE	= 15;

	/** Specifies the time in milliseconds that the server will wait for a Jop Id to send it's results back to the client.
	 * If the time specified here is exceeded, then any processes that have partially completed their jop ids will be sent back to the
	 * client.
	 */
	public static final String KEY_PROP_LOCK_PROCHASH_SERVER_SEND_BUFFER_SIZE = "temn.tafj.locking.prochash.server.send.buffer.size";

	/**
	 * Default milli secs for the server to wait before setting all id's it's currently processed back to the client.
	 */
	public static final int	DEFAULT_PROP_LOCK_PROCHASH_SERVER_SEND_BUFFER_SIZE	= 1; 

	/**
	 * This property lets you define a list of tables that use a common sequence generator.
	 */
	public static final String KEY_PROP_UNIQUE_TABLES_FOR_ORCL_LOCK = "temn.tafj.orcl.table.list.for.unqiue.locking";

	/** Default value is null, no tables are listed.  */
	public static final String DEFAULT_UNIQUE_TABLES_FOR_ORCL_LOCK = null;

	/**
	 * This property lets you define the maximum allowable length of the text id's retrieved from a 
	 * single entry sequence generator.(Nchar table)  ensuring that we do not create too long a string when 
	 * combining the key with the recid.
	 */
	public static final String KEY_PROP_ORCL_ALLOCATE_UNIQUE_COL_LEN = "temn.tafj.locking.orcl.allocate.unique.col.len";

	/** Default value is 128 */
	public static final int DEFAULT_ORCL_ALLOCATE_UNIQUE_COL_LEN = 128;
	
	/**
	 * Property which determines whether to use PL/SQL statements to increment and
	 * retrieve UNIQUE.ID from the UNIQUE column of JSL_DUAL or to use a stored procedure.
	 * 
	 * If this property is set to false, (default), then PL/SQL statements
	 * will be used, however if the property is true, then an oracle stored procedure
	 * will be executed to provide the functionality.
	 * 
	 */
	public static final String KEY_PROP_UNIQUE_TABLES_USE_STORED_FUNCTION = "temn.tafj.locking.orcl.allocate.unique.use.stored.function";
	
	/** default is to use PL/SQL */
	public static final boolean DEFAULT_UNIQUE_TABLES_USE_STORED_FUNCTION = false;
	
	/**
	 * Property which determines whether to use 1 unique to synchronise the JOB.LIST and ORDERED.AGENT.LIST,
	 * the primary advantage will be to ensure both tables use the same UNIQUE value for records and thus
	 * removing any potential locking contention.
	 * 
	 * If this property is set to true, (default), then both JOB.LIST and ORDERED.AGENT.LIST rows will be 
	 * allocated the same UNIQUE value.
	 */
	public static final String KEY_PROP_USE_JOBLIST_UNIQUE = "temn.tafj.locking.orcl.use.joblist.unique";

	/** Default is always allocate 1 UNIQUE value for both JOB.LIST and ORDERED.AGENT.LIST rows. */
	public static final boolean DEFAULT_USE_JOBLIST_UNIQUE			= true;
	
	 /** If a record is updated by a process soon after it has been locked,
	  * then the lock does not have to be released immediatley.
	  */
	public static final String KEY_PROP_USE_OPTIMISTIC_LOCK_FOR_EXISTING_ROWS = "temn.tafj.locking.use.optimistic.for.existing.rows";

	/** Default is to use optimistic locking. */
	public static final boolean DEFAULT_USE_OPTIMISTIC_LOCK_FOR_EXISTING_ROWS = true;

	
}
