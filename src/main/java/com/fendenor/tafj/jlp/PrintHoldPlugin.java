/*
 * Routes hold-report operations to a print hold connection, which initialize() fetches from a
 * JNDI-bound factory in app server mode or builds locally otherwise. initialize() must run first,
 * because it loads the host, user, password and port that lazyInit() later passes to connect().
 * Each data operation calls lazyInit() to connect once, then delegates to the connection. Failures
 * in these operations are logged and turned into a default result (null, false, an empty list or
 * 1) rather than thrown.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyPrinter;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.jlp.impl.PrintHoldConnectionFactoryImpl;
import com.fendenor.tafj.jlp.impl.PrintHoldConnectionImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.resource.ResourceException;

/**
 * Hold report plugin that routes its operations to a print hold connection
 * (JCA in app server mode, local otherwise).
 */
public class PrintHoldPlugin implements TAFJHoldReport {
	final static Logger logger = LoggerFactory.getLogger("PRINTER");
	/**
	 * Read once, when the instance is created. When true, initialize() takes the connection from
	 * JNDI instead of building a local one.
	 */
	protected boolean appServerMode = TAFJSystem.getInstance().getProperty(ConstantsKeyAppserver.KEY_PROP_APPSERVER_MODE,
			false);
	protected IPrintHoldConnectionFactory connectionFactory;
	protected IPrintHoldConnection connection = null;
	protected PluginUtilities pluginUtil = new PluginUtilities();
	/**
	 * Set only after connect() succeeds, so a failed connect is tried again by the next
	 * operation's lazyInit().
	 */
	protected boolean calledConnect = false;
	protected String user = null;
	protected String host = null;
	protected String password = null;
	protected String port = null;
	protected String lookup = null;
	protected PluginTypes pluginType = null;
	
	public PrintHoldPlugin(PluginTypes pluginType) {
		this.pluginType = pluginType;
	}

	public void initialize() throws Exception {
		host = TAFJSystem.getInstance().getProperty("temn.tafj.spooler.iohandler.host");
		user = TAFJSystem.getInstance().getProperty("temn.tafj.spooler.iohandler.user");
		password = TAFJSystem.getInstance().getProperty("temn.tafj.spooler.iohandler.password");		
		// Port falls back to 22 when unset. A missing host, user or password makes the checks
		// below throw NullPointerException before any connection is sought.
		port = TAFJSystem.getInstance().getProperty("temn.tafj.spooler.iohandler.port","22");
		lookup = TAFJSystem
				.getInstance()
				.getProperty(ConstantsKeyPrinter.KEY_PROP_JCA_CONN_FACTORY_LOOKUP,
						ConstantsKeyPrinter.DEFAULT_JCA_CONN_FACTORY_LOOKUP);		
		
		Objects.requireNonNull(host, "Plugin host cannot be null");
		Objects.requireNonNull(port, "Plugin port cannot be null");		
		Objects.requireNonNull(user, "Plugin user cannot be null");
		Objects.requireNonNull(password, "Plugin password cannot be null");
		
		try {
			if (appServerMode) {
				// The lookup is skipped once a connection exists, so a repeated initialize()
				// reuses the factory from the earlier lookup.
				if (connection == null) {
					connectionFactory = (PrintHoldConnectionFactoryImpl) pluginUtil
							.jndiLookup(lookup);
				}
				try {
					connection = connectionFactory.getConnection();
				} catch (ResourceException e) {
					logger.error("Failure in instantiating Resource Adapter for SFTPWrapper plugin",e);
				}
			} else {
				// Local mode uses a handle with no managed connection or factory, which creates
				// its own plugin connection when connect() is called.
				connection = new PrintHoldConnectionImpl(null, null);
			}
		}catch(Exception e) {
			logger.error("Error in Plugin initialize: ",e);
			throw e;
		}
	}

	/**
	 * Synchronized like saveData, so the two never run at the same time on one plugin. Returns
	 * null when there is no connection or the read fails.
	 */
	public synchronized InputStream getData(StringBuffer fp) {
		InputStream s = null;
		if (logger.isInfoEnabled()) {
			logger.info(String.format("%s plugin getData called",pluginType.toString()));
		}
		lazyInit();
		if (connection != null) {
			try {
				s = connection.getData(fp);
			} catch (Exception e) {
				logger.error(String.format("%s plugin getData failed",pluginType.toString()),e);
			}
		}
		return s;
	}

	/**
	 * Does nothing while the connection is null or after a successful connect. A failed connect
	 * leaves calledConnect false, so each later call tries again.
	 */
	protected void lazyInit() {
		if (!calledConnect) {
			if (connection != null) {
				try {
					connection.connect(pluginType, user, password, host, port);
					calledConnect = true;
				} catch (Exception e) {
					logger.error("Error connecting to jackrabbit server", e);
					calledConnect = false;
				}
			}
		}
	}
	
	public synchronized boolean saveData(StringBuffer hFP, String dataStr) {
		boolean wasSaved = false;
		if (logger.isInfoEnabled()) {
			logger.info(String.format("%s plugin saveData called",pluginType.toString()));
		}
		lazyInit();
		if (connection != null) {
			try {
				wasSaved = connection.saveData(hFP, dataStr);
			} catch (Exception e) {
				logger.error(String.format("%s plugin saveData failed",pluginType.toString()),e);
			}
		}
		return wasSaved;
	}

	/**
	 * Errors are logged, not thrown. calledConnect is not reset, so later operations do not call
	 * connect() again.
	 */
	public void close() {
		if (logger.isInfoEnabled()) {
			logger.info(String.format("%s plugin close called",pluginType.toString()));
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				logger.error(String.format("%s plugin close failed",pluginType.toString()),e);
			}
		}
	}
	
	/**
	 * Delegates to the connection's disconnect(), logging any error instead of throwing.
	 */
	public void disconnect() {
		if (logger.isInfoEnabled()) {
			logger.info(String.format("%s plugin plugin disconnect called",pluginType.toString()));
		}
		try {
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
			logger.error(String.format("Error in %s plugin disconnect: ",pluginType.toString()),e);
		}
	}
	
	/**
	 * Starts from an empty list, which is returned as-is when there is no connection or the call
	 * fails.
	 */
	public List<String> select(String dirName){
		List<String> list = new ArrayList<String>();
		try {
			lazyInit();
			if (connection != null) {
				list = connection.select(dirName);
			}
		}catch(Exception e) {
			logger.error("Error in plugin select: ",e);
		}
		return list;
	}
	
	/**
	 * Returns null when there is no connection or the read fails.
	 */
	public CharArray read(String dirName,String filename){
		CharArray dynArr = null;
		try {
			lazyInit();
			if (connection != null) {
				dynArr = connection.read(dirName, filename);
			}
		} catch(Exception e) {
			logger.error(String.format("Error in %s plugin read: ",pluginType.toString()),e);
		}
		return dynArr;	
	}
	
	/**
	 * A result of 1 marks failure and is kept when there is no connection or the call throws.
	 * Otherwise the connection's own code is returned, which is 0 on success for the JackRabbit
	 * connection.
	 */
	public int write(String dirName,String filename,String data){
		int ret = 1;
		try {
			lazyInit();
			if (connection != null) {
				ret = connection.write(dirName, filename, data);
			}			
		}catch(Exception e) {
			logger.error(String.format("Error in %s plugin write: ",pluginType.toString()),e);
		}
		return ret;
	}
	
	/**
	 * Uses the same convention as write: 1 on failure, otherwise the connection's code.
	 */
	public int delete(String dirName,String fileName){
		int ret = 1;
		try {
			lazyInit();
			if (connection != null) {
				ret = connection.delete(dirName, fileName);
			}	
		}catch(Exception e) {
			logger.error(String.format("Error in %s plugin delete: ",pluginType.toString()),e);			
		}
		return ret;		
	}
	
	/**
	 * Uses the same convention as write: 1 on failure, otherwise the connection's code.
	 */
	public int createDirectory(String dirName){
		int ret = 1;
		try {
			lazyInit();
			if (connection != null) {
				ret = connection.createDirectory(dirName);
			}	
		}catch(Exception e) {
			logger.error(String.format("Error in %s plugin createDirectory: ",pluginType.toString()),e);
		}
		return ret;		
	}
}
