package com.fendenor.configuration.common;

import com.fendenor.configuration.api.PropertySourceParameter;

import java.io.File;

/**
 * Loads a configuration from a properties file: fileName is a path, or a name looked up under
 * fileHome/conf (".properties" may be left out); null means the default file of the home.
 */
public class FileParameter implements PropertySourceParameter {

	private final File fileHome;
	private final String fileName;
	/**
	 * False unless setCloneSource is called. The setter returns this for chaining.
	 */
	private boolean cloneSource;

	public FileParameter(File fileHome, String fileName) {
		this.fileHome = fileHome;
		this.fileName = fileName;
	}

	public File getFileHome() {
		return fileHome;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String getConfigurationId() {
		// The file name serves as the configuration id, so a null name means the default file.
		return fileName;
	}

	@Override
	public boolean isCloneSource() {
		return cloneSource;
	}

	public FileParameter setCloneSource(boolean cloneSource) {
		this.cloneSource = cloneSource;
		return this;
	}

	@Override
	public boolean isCloneDestination() {
		return false;
	}
}
