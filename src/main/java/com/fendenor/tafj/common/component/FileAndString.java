/*
 * Bundles a file with its content as raw bytes and a free-text note, all fixed at construction.
 * The String constructor and getString both use the platform default charset, so text stored and
 * read back on the same JVM round-trips. A null byte array reads back as "".
 */
package com.fendenor.tafj.common.component;

import java.io.File;

/**
 * Holds in one object a File together with its content and additional info
 */
public class FileAndString
{
	final File fFile;
	final byte[] bytes;
	final String sAdditionalInfo;

	public FileAndString(File fFile, byte[] bytes, String sAdditionalInfo)
	{
		this.fFile = fFile;
		this.bytes = bytes;
		this.sAdditionalInfo = sAdditionalInfo;
	}

	public FileAndString(File fFile, String s, String sAdditionalInfo)
	{
		this.fFile = fFile;
		bytes = s.getBytes();
		this.sAdditionalInfo = sAdditionalInfo;
	}

	public File getFile()
	{
		return fFile;
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public String getString()
	{
		String sReturn = "";
		if (bytes != null)
		{
			sReturn = new String(bytes);
		}
		return sReturn;
	}

	/**
	 * @return the sAdditionalInfo
	 */
	public final String getAdditionalInfo()
	{
		return sAdditionalInfo;
	}
}
