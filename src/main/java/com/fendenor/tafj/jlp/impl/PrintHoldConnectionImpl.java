package com.fendenor.tafj.jlp.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.jlp.IPrintHoldConnection;
import com.fendenor.tafj.jlp.PluginTypes;

import java.io.InputStream;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * Connection handle that delegates every operation to a JackRabbit or SFTP
 * plugin connection.
 */
public class PrintHoldConnectionImpl implements IPrintHoldConnection {
	/**
	 * Handles are created with null mc and mcf in local mode, so both are checked before use.
	 */
	final static Logger logger = LoggerFactory.getLogger("PRINTER");
	
	// The managed connection.
	private PrintHoldManagedConnection mc = null;
	// The mcf which created this connection handle.
	private PrintHoldManagedConnectionFactory mcf = null;
	//Client which will setup and route the incoming Print data
	private IPrintHoldConnection pluginConnection = null;

	/**
	 * Creates a new connection.
	 * 
	 * @param m
	 *            the managed connection which created this connection.
	 * @param c
	 *            the managed connection factory which created this connection.
	 */
	public PrintHoldConnectionImpl(PrintHoldManagedConnection m, PrintHoldManagedConnectionFactory c) {
		this.mc = m;
		this.mcf = c;

	}

	/**
	 * Connect the plugin connection of the given type
	 * @param pluginType
	 * @param user
	 * @param password
	 * @param host
	 * @param port
	 * @throws Exception
	 */
	public void connect(PluginTypes pluginType, String user, String password, String host, String port)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("PrintHoldConnectionImpl connecting with user : " + user + " on: " + host + ":" + port);
		}
		// In app-server mode the managed connection is told too; the plugin connection below is
		// still created by this handle.
		if (mc != null) {
			// Call through to ManagedConnection connect with given params
			mc.connect(pluginType.name(), user, password, host, port);
		}
		// The backend is chosen once on the first connect; later calls reuse it even if the plugin
		// type differs.
		if ((pluginConnection == null) && (pluginType == PluginTypes.JACKRABBIT)) {
			pluginConnection = new JackRabbitConnectionImpl();
			pluginConnection.connect(pluginType, user, password, host, port);
			if (logger.isDebugEnabled()) {
				logger.debug("PrintHoldConnectionImpl connected with user : " + user + " on: " + host + ":" + port);
			}
		}else if (pluginConnection == null){
			pluginConnection = new SFTPConnectionImpl();
			pluginConnection.connect(pluginType, user, password, host, port);
			if (logger.isDebugEnabled()) {
				logger.debug("PrintHoldConnectionImpl connected with user : " + user + " on: " + host + ":" + port);
			}
		}else {
			pluginConnection.connect(pluginType, user, password, host, port);
		}
	}

	/**
	 * Get the stream at this file pointer
	 * 
	 * @param filePointer
	 */
	public InputStream getData(StringBuffer filePointer) {
		// Every delegating method needs connect to have run first; otherwise pluginConnection is
		// null and a NullPointerException follows.
		return pluginConnection.getData(filePointer);
	}

	/**
	 * Close the plugin connection
	 */
	public void close() {
		pluginConnection.close();
	}
	
	public void initialize() throws Exception {

	}

	public boolean saveData(StringBuffer fp, String dataStr) {
		return pluginConnection.saveData(fp,dataStr);
	}

	/**
	 * Closes the plugin but keeps it, so a later connect on this handle reuses the same plugin
	 * connection.
	 */
	public void disconnect() {
		if (pluginConnection != null) {
			pluginConnection.close();
		}
		// Hand the handle back to the ManagedConnection
		if (mc != null) {
			mc.closeHandle(this);
		}		
	}
	
	public void destroy() {	
		try {
			pluginConnection.destroy();
		} catch (Exception e) {
			logger.error("PrintHoldConnectionImpl error in destroy()", e);
		}
	}

	public Interaction createInteraction() throws ResourceException {
		return null;
	}

	public LocalTransaction getLocalTransaction() throws ResourceException {
		return null;
	}

	public ConnectionMetaData getMetaData() throws ResourceException {
		return null;
	}

	public ResultSetInfo getResultSetInfo() throws ResourceException {
		return null;
	}

	public List<String> select(String dirName) {
		return pluginConnection.select(dirName);
	}

	
	public CharArray read(String dirName,String fp){
		return pluginConnection.read(dirName,fp);
	}
	
	public int write(String dir,String fileName,String data){
		return pluginConnection.write(dir, fileName, data);
	}
	
	public int delete(String dir,String fp){
		return pluginConnection.delete(dir, fp);
	}
	
	public int createDirectory(String dirName){
		return pluginConnection.createDirectory(dirName);
	}
}
