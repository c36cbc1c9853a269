package com.fendenor.tafj.jlp;

/**
 * Hold report plugin types used by PrintHoldPlugin
 */
public enum PluginTypes {
	/**
	 * PrintHoldConnectionImpl treats every value other than JACKRABBIT as SFTP.
	 */
	JACKRABBIT,
	SFTPWrapper
}
