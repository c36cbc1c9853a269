package com.fendenor.tafj.jlp.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.jlp.IPrintHoldConnection;
import com.fendenor.tafj.jlp.PluginTypes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

import org.apache.jackrabbit.rmi.repository.URLRemoteRepository;

/**
 * JackRabbit (JCR over RMI) implementation of a print hold connection
 */
public class JackRabbitConnectionImpl implements IPrintHoldConnection{
	 final static Logger logger = LoggerFactory.getLogger("PRINTER");
	 private Session session = null;
     private Node holdNode = null;
     private Node rootNode = null;
	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.jlp.IPrintHoldConnection#connect(com.fendenor.tafj.jlp.PluginTypes, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void connect(PluginTypes pluginType, String username, String password, String host, String port) throws Exception {
		//If we already have a session active, ensure the client doesnt attempt to connect again 
		if ((session != null) && session.isLive()) {
			// A live session makes repeated connects cheap; a dead one is replaced by a fresh
			// login.
			return;
		}
		if (logger.isInfoEnabled()) {
			logger.info("JackRabbit Connection-->connect with user: "+username+ " on "+ host+ ":"+port);
		}
		Repository repository = new URLRemoteRepository("http://" + host
				+ ":" + port + "/rmi");
		// password must not be null here; PrintHoldPlugin.initialize enforces that.
		session = repository.login(new SimpleCredentials(username, password.toCharArray()));
		rootNode = session.getRootNode();
		try {
			holdNode = rootNode.getNode("&HOLD&");
		} catch (PathNotFoundException e) {
			logger.info("&HOLD& path not found.");
		}
		// Ensures the &HOLD& node exists under root, creating and saving it on the first connect.
		if (holdNode == null) {
			holdNode = rootNode.addNode("&HOLD&");
		}
		session.save();
	}
	
	/**
	 * Stores hold file data into jackrabbit as the RECID property of a new node
	 * 
	 * @param data
	 *            the data to store
	 * @param fileName
	 *            name of the node, e.g. HF.1344516079000
	 */
	public boolean saveData(StringBuffer data, String fileName) {
		boolean wasSaved = false;
		if (logger.isDebugEnabled()) {
			logger.debug("JackRabbit Connection-->saveData with fileName: "+fileName);
		}
		try {
			if (rootNode != null) {
				// The node is added under root, not under &HOLD&; a fileName containing '/'
				// addresses a child path.
				Node n = rootNode.addNode(fileName);
				n.setProperty("RECID", data.toString());
				// Marked saved only after session.save() succeeds; a failing save returns false.
				session.save();
				wasSaved = true;
			}
		} catch (Exception e) {
			logger.error("Error in JackRabbitConnection print: ", e);
		}
		return wasSaved;
	}
	    /**
	     * Gets a file from jackrabbit
	     * @param fp
	     * @return InputStream containing the file data
	     */
    public InputStream getData(StringBuffer fp) {
            InputStream s = null;
            ByteArrayInputStream bais = null;
    		if (logger.isDebugEnabled()) {
    			logger.debug("JackRabbit Connection-->getData with fileName: "+fp);
    		}
            try {
                  if (rootNode != null) {
                        Node currentNode = rootNode.getNode(fp.toString());
                        String holdFile = currentNode.getProperty("RECID").getString();
                        // Stored text is always encoded as UTF-8, the charset read() and the
                        // remote print driver decode with.
                        bais = new ByteArrayInputStream(holdFile.getBytes("UTF-8"));
                        s = bais;
                 }
            } catch (Exception e) {
                 logger.error("Error in JackRabbitPlugin getData: ",e);
            }
            return s;
	    }

	 /*There is no concept of physically closing the spool file in our JCR layer*/
	public void close() {
		
	}

	public void initialize() throws Exception {

	}
    public void destroy() {
		if (logger.isDebugEnabled()) {
			logger.debug("JackRabbit Connection-->destroy ");
		}
    	if (session != null) {
			session.logout();
		}
    }
    
    public List<String> select(String path) {
    	if (logger.isDebugEnabled()) {
			logger.debug("JackRabbit Connection-->SELECT with dir: "+path);
		}
    	//if we are passed back something like C:\Temenos\T24\Workdir\&HOLD&\aff, just get the aff
    	String mappedDir = transformDir(path);
    	List<String> dirContents = new ArrayList<String>();
    	try {
    		if (rootNode != null) {
    			Node n = rootNode.getNode(mappedDir);
    			NodeIterator ni = n.getNodes();
    			while (ni.hasNext()) {    	        
    				dirContents.add(ni.nextNode().getName());
    			}
    		}
    	}catch(Exception e) {
    		logger.error("Error in JackRabbitPlugin SELECT: ",e);
    	}
    	return dirContents;
    }
    
    public CharArray read(String dirName,String fp){
    	 CharArray da = null;
    	 InputStream is = null;
     	if (logger.isDebugEnabled()) {
     		logger.debug("JackRabbit Connection-->read with dir/fileName: "+dirName+fp);
     	}
    	 // Only the last path segment of dirName is kept, e.g. dir ".../&HOLD&/aff" and file "x"
    	 // give "aff/x".
    	 String calcFP = transformDir(dirName)+"/"+fp;
 		try {
 			is = getData(new StringBuffer(calcFP));
 			StringBuffer sb = new StringBuffer();
 			// A null stream from getData makes this throw; the error is logged and null is
 			// returned.
 			BufferedReader reader =  new BufferedReader(  new InputStreamReader( is, "UTF-8") );
 			String line  = null;
 			while((line = reader.readLine()) != null) {
 				// Lines are joined with the field mark; the trailing mark is cut off below.
 				sb.append(line).append(ConstantsBasic.FM);
 			}
 			// Empty content leaves sb empty, so length-1 is -1 and substring throws; the error is
 			// logged and null is returned.
 			da = new CharArray(sb.substring(0, sb.length()-1).toCharArray());
 			reader.close();
 		}catch(Exception e) {
 			logger.error("Error in JackRabbitPlugin READ with reading buffer: ",e);
 		}finally {
 			if (is != null) {
 				try {
 					is.close();
 				} catch (IOException e) {
 				}
 			}
 		}
	 	return da;
    }
    
    public int write(String dir,String filename,String data){
 		if (logger.isDebugEnabled()) {
 			logger.debug("JackRabbit Connection-->Write with dir/fileName: "+dir+"/"+filename);
 		}
 		int ret = 1;
 		String calcFP = transformDir(dir)+"/"+filename;
 		try {
 			// 0 on success, 1 when not connected or the save fails.
 			if ((rootNode != null) && saveData(new StringBuffer(data),calcFP)) {
 				ret = 0;
 			}
 		}catch(Exception e) {
 			logger.error("Error in JackRabbitPlugin WRITE: ",e);
 		}
    	return ret;
    }
    
    public int delete(String dir,String fp){
		if (logger.isDebugEnabled()) {
			logger.debug("JackRabbit Connection-->SELECT with dir/fileName: "+dir+"/"+fp);
		}
    	int ret = 1;
    	String calcFP = null;
    	// With a null file name the whole mapped directory node and its children are removed.
    	if (fp != null) {
    		calcFP = transformDir(dir)+"/"+fp;
    	}else {
    		calcFP = transformDir(dir);
    	}
    	try {
    		if (rootNode != null) {
    			Node n = rootNode.getNode(calcFP);
    			n.remove();
    			session.save();
    			ret = 0;
    		}
    	}catch(Exception e) {
    		logger.error("Error in JackRabbitPlugin DELETE: ",e);
    	}
    	return ret;    	
    }
    
    public int createDirectory(String path){
		if (logger.isDebugEnabled()) {
			logger.debug("JackRabbit Connection-->createDirectory with dir: "+path);
		}
    	int ret = 1;
    	String mappedDir = null;
    	try {
    		mappedDir = transformDir(path);
    		if (rootNode != null) {
    			// Returns 0 only when the node was created; an existing directory leaves the
    			// result at 1.
    			try {
    				rootNode.getNode(mappedDir);
    			} catch(PathNotFoundException e) {
    				logger.info(mappedDir+" path not found...creating it.");
    				rootNode.addNode(mappedDir);
    				session.save();
    				ret = 0;
    			}
    		}
    	}catch(Exception e) {
    		logger.error("Error in JackRabbitPlugin CREATE_DIRECTORY: ",e);
    	}
    	return ret;
    }
    
    /*According to T24 IO sequence, internals will generate absolute paths. This won't work 
     * for jcr so grab everything after the last file separator.
     */
    private String transformDir(String in) {
    	String ret = null;
    	int index = in.lastIndexOf(File.separator);
    	if (index == -1) {
    		ret = in;
    	}else {
    		ret = in.substring(index+1,in.length());    		
    	}
    	return ret;
    }
    /*Nothing to release here; the session is ended in destroy()*/
	public void disconnect() {
		
	}
	/**
	 * CCI interactions, transactions and metadata are not supported; callers get null.
	 */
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
}
