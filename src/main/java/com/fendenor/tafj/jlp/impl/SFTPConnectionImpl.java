package com.fendenor.tafj.jlp.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyPrinter;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.jlp.IPrintHoldConnection;
import com.fendenor.tafj.jlp.PluginTypes;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * SFTP implementation of a print hold connection: hold reports are files in the folder
 * temn.tafj.spooler.iohandler.sftp.dir of the SFTP server (the login folder when unset); the
 * UD directories are folders under it.
 */
public class SFTPConnectionImpl implements IPrintHoldConnection {
	final static Logger logger = LoggerFactory.getLogger("PRINTER");
	private Session session = null;
	private ChannelSftp sftp = null;
	private String user = null;
	private String password = null;
	private String host = null;
	private int port = 22;
	private String baseDir = null;
	private static String UD_ENCODING = null;

	public SFTPConnectionImpl() {
		UD_ENCODING = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.encoding", "UTF-8");
		baseDir = TAFJSystem.getInstance().getProperty(ConstantsKeyPrinter.KEY_PROP_SFTP_DIR, ".");
	}

	public void connect(PluginTypes pluginType, String user, String password, String host, String port) throws Exception {
		this.user = user;
		this.password = password;
		this.host = host;
		this.port = Integer.parseInt(port.trim());
		open();
	}

	/**
	 * (Re)opens the SSH session and its SFTP channel; close() ends them after each report. The
	 * server's host key must be in the user's ~/.ssh/known_hosts.
	 */
	private synchronized ChannelSftp open() throws Exception {
		if (sftp != null && sftp.isConnected() && session.isConnected()) {
			return sftp;
		}
		if (logger.isInfoEnabled()) {
			logger.info("SFTP Connection-->connect with user: " + user + " on " + host + ":" + port);
		}
		JSch jsch = new JSch();
		jsch.setKnownHosts("~/.ssh/known_hosts");
		session = jsch.getSession(user, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "yes");
		session.setDaemonThread(true);
		session.connect();
		sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
		mkdirs(baseDir);
		return sftp;
	}

	private void mkdirs(String dir) throws SftpException {
		String path = dir.startsWith("/") ? "/" : "";
		for (String part : dir.split("/")) {
			if (part.isEmpty() || part.equals(".")) {
				continue;
			}
			path = path + part;
			try {
				sftp.stat(path);
			} catch (SftpException e) {
				sftp.mkdir(path);
			}
			path = path + "/";
		}
	}

	/* The runtime passes local paths such as <home>/&HOLD&/aff: only the last part names the folder. */
	private String remoteDir(String dir) {
		int index = dir.lastIndexOf(File.separator);
		return baseDir + "/" + (index == -1 ? dir : dir.substring(index + 1));
	}

	/**
	 * Appends the data to the hold file: the spooler sends a report in parts as it is printed.
	 */
	public boolean saveData(StringBuffer data, String fileName) {
		if (logger.isDebugEnabled()) {
			logger.debug("SFTP Connection-->saveData with fileName: " + fileName);
		}
		try {
			open().put(new ByteArrayInputStream(data.toString().getBytes(UD_ENCODING)), baseDir + "/" + fileName, ChannelSftp.APPEND);
			return true;
		} catch (Exception e) {
			logger.error("Error in SFTPConnection saveData: ", e);
		}
		return false;
	}

	/**
	 * The hold file as a stream, null when it cannot be read.
	 */
	public InputStream getData(StringBuffer fp) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			open().get(baseDir + "/" + fp, out);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Exception e) {
			logger.error("Error in SFTPConnection getData: ", e);
		}
		return null;
	}

	/**
	 * Ends the SSH session; the next call opens a new one.
	 */
	public synchronized void close() {
		if (sftp != null) {
			sftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}

	public void initialize() throws Exception {
	}

	public void destroy() {
		close();
	}

	public void disconnect() {
		close();
	}

	@SuppressWarnings("rawtypes")
	public List<String> select(String dir) {
		List<String> names = new ArrayList<String>();
		try {
			Vector entries = open().ls(remoteDir(dir));
			for (Object entry : entries) {
				ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
				if (!lsEntry.getAttrs().isDir()) {
					names.add(lsEntry.getFilename());
				}
			}
		} catch (Exception e) {
			logger.error("Error in SFTPConnection SELECT: ", e);
		}
		return names;
	}

	/**
	 * The record's lines joined by field marks, null when it cannot be read.
	 */
	public CharArray read(String dir, String recordId) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			open().get(remoteDir(dir) + "/" + recordId, out);
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(out.toByteArray()), UD_ENCODING));
			StringBuilder sb = new StringBuilder();
			String line;
			int count = 0;
			while ((line = reader.readLine()) != null) {
				if (count++ > 0) {
					sb.append(ConstantsBasic.FM);
				}
				sb.append(line);
			}
			return new CharArray(sb.toString().toCharArray());
		} catch (Exception e) {
			logger.error("Error in SFTPConnection READ: ", e);
		}
		return null;
	}

	public int write(String dir, String recordId, String data) {
		try {
			open().put(new ByteArrayInputStream(data.getBytes(UD_ENCODING)), remoteDir(dir) + "/" + recordId, ChannelSftp.OVERWRITE);
			return 0;
		} catch (Exception e) {
			logger.error("Error in SFTPConnection WRITE: ", e);
		}
		return 1;
	}

	/**
	 * Deletes the record, or every file of the folder when recordId is null.
	 */
	public int delete(String dir, String recordId) {
		try {
			if (recordId == null) {
				for (String name : select(dir)) {
					open().rm(remoteDir(dir) + "/" + name);
				}
			} else {
				open().rm(remoteDir(dir) + "/" + recordId);
			}
			return 0;
		} catch (Exception e) {
			logger.error("Error in SFTPConnection DELETE: ", e);
		}
		return 1;
	}

	/**
	 * 0 when the folder was made, 1 when it exists already or cannot be made.
	 */
	public int createDirectory(String dir) {
		try {
			open().mkdir(remoteDir(dir));
			return 0;
		} catch (Exception e) {
			logger.error("Error in SFTPConnection CREATE_DIRECTORY: ", e);
		}
		return 1;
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
}
