/*
 * Loads configuration properties from a key=value text file and records which file was used and
 * when it was last modified. The file name comes from the FileParameter, then from the
 * "tafj.properties" system property, then from the first line of the ".default" file under
 * <home>/conf, and finally falls back to "tafj.properties". getProperties resolves the name, first
 * as given and then under <home>/conf, and reads the file. It also sets the project name,
 * timestamp and load date that getName, hasChanged and getCurrentVersion report; before that call
 * these stay null or -1. Any failure while resolving or reading is logged with the relevant paths,
 * printed to standard error and rethrown as a RuntimeException.
 */
package com.fendenor.tafj.configuration;

import com.fendenor.configuration.api.PropertySource;
import com.fendenor.configuration.common.FileParameter;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Properties;
import java.util.TimeZone;

public class FilePropertySource implements PropertySource {

  private Logger logger = LoggerFactory.getLogger("CONFIGURATION");
  static final String PROP_FILE_SUFFIX = ".properties";
  static final String KEY_PROP_CONFIG_FILE = "temn.tafj.conf.file";
  static final String DEFAULT_CONFIG_FILE = "tafj.properties";
  static final String FILE_NAME_DEFAULT_PROJECT = ".default";
  static final String KEY_PROP_PROP_FILE = "tafj.properties";

  private File configurationFile;
  private String propFile;
  private String projectName;
  private TAFJConfiguration parent;
  /**
   * -1 until a file has been read.
   */
  private long propertiesFileTimestamp = -1;
  private LocalDateTime currentConfigurationDate;
  /**
   * When true, the resolved path is not written back into the parent under "temn.tafj.conf.file".
   */
  private boolean cloneSource;

  public FilePropertySource(TAFJConfiguration parent, FileParameter fileParameter) {
    super();
    Objects.requireNonNull(parent, "TAFJConfiguration parent cannot be null");
    Objects.requireNonNull(fileParameter, "FileParameter cannot be null");
    this.parent = parent;
    String confFile = fileParameter.getFileName();
    if (confFile == null) {
      // The system property is read once, at construction.
      confFile = System.getProperty(KEY_PROP_PROP_FILE);
    }
    this.propFile = confFile;
    this.cloneSource = fileParameter.isCloneSource();
  }

  @Override
  public Properties getProperties() {
    Properties props = new Properties();
    String defaultedFile = null;
    if (propFile == null) {
      try {
        // The default name is stored in propFile, so later calls reuse it without reading
        // ".default" again.
        propFile = getDefaultConfigFile().getName();
        defaultedFile = propFile;
      } catch (Exception e) {
        logger.warn("Error while reading File " + FilePropertySource.FILE_NAME_DEFAULT_PROJECT, e);
        propFile = DEFAULT_CONFIG_FILE;
        defaultedFile = propFile;
      }
    }

    // Keeps the name as it was before the suffix is appended, for the error report.
    String propertyFile = propFile;
    // Example: "myproj" becomes "myproj.properties", while names ending in ".properties" or
    // ".default" are left alone. The field itself changes, so the suffix is appended only once.
    if (!(propFile.endsWith(PROP_FILE_SUFFIX) || propFile.endsWith(FILE_NAME_DEFAULT_PROJECT))) {
      propFile += PROP_FILE_SUFFIX;
    }
    try {
      configurationFile = new File(propFile);
      if (! configurationFile.exists()) {
        // The fallback keeps only the file name and drops any directory, so "/x/y/a.properties" is
        // looked up as <home>/conf/a.properties.
        configurationFile = new File(new File(parent.getHome(), "conf"), configurationFile.getName());
        if (! configurationFile.exists()) {
          throw new IllegalArgumentException("The file '" + configurationFile.getAbsolutePath() + "' doesn't exist !");
        }
      }
      if (! configurationFile.canRead()) {
        throw new SecurityException("The file '" + configurationFile.getAbsolutePath() + "' cannot be read !");
      }
      logger.info("Configuration file used : \"{} \"", configurationFile.getAbsolutePath());
      if(!cloneSource){
        parent.setProperty(KEY_PROP_CONFIG_FILE, configurationFile.getAbsolutePath());
      }
      // Removes the suffix length from the name, for example "myproj.properties" gives the project
      // name "myproj".
      projectName = configurationFile.getName().substring(0, configurationFile.getName().length() - PROP_FILE_SUFFIX.length());
      // hasChanged later compares the file's modification time with this value.
      propertiesFileTimestamp = configurationFile.lastModified();
      currentConfigurationDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(propertiesFileTimestamp), TimeZone.getDefault().toZoneId());
      
      // Parsed by hand rather than with Properties.load. Lines beginning with '#' and blank lines
      // are skipped, and each line is split at its first '=', so "a = b=c" gives key "a" and value
      // "b=c". Lines with no '=' or with '=' first are ignored, and for a repeated key the last
      // line wins.
      try(BufferedReader bf = new BufferedReader(new FileReader(configurationFile))) {
        String line;
        while ((line = bf.readLine()) != null) {
          String lineTrimmed = line.trim();
          if (!lineTrimmed.startsWith("#") && lineTrimmed.length() > 0) {
            int index = lineTrimmed.indexOf('=');
            if (index > 0) {
              props.put(lineTrimmed.substring(0, index).trim(), lineTrimmed.substring(index + 1).trim());
            }
          }
        }
      }

    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      logger.error("Conf File passed by cf : " + propertyFile);
      logger.error("Default Conf File      : " + defaultedFile);
      logger.error("TAFJ_HOME              : " + System.getenv("TAFJ_HOME"));
      logger.error("tafj.home              : " + parent.getProperty("tafj.home"));
      logger.error("Resolved Home          : " + parent.getHome());
      System.err.println("==========================================================");  
      System.err.println("Conf File passed by cf : " + propertyFile);
      System.err.println("Default Conf File      : " + defaultedFile);
      System.err.println("TAFJ_HOME              : " + System.getenv("TAFJ_HOME"));
      System.err.println("tafj.home              : " + parent.getProperty("tafj.home"));
      System.err.println("Resolved Home          : " + parent.getHome());
      System.err.println("==========================================================");  
      // Clearing the file makes hasChanged report true and getLastUpdated return null after a
      // failed load.
      configurationFile = null;
      throw new RuntimeException("No configuration file can be found");
    }
    return props;
  }

  public boolean hasChanged() {
    // Any difference in modification time counts as a change, earlier or later, and so does having
    // no loaded file.
    return configurationFile == null || propertiesFileTimestamp != configurationFile.lastModified();
  }

  @Override
  public String getName() {
    return projectName;
  }

  /**
   * Reads only the first line of <home>/conf/.default, trims it and appends ".properties" when
   * missing. Example: the line "myproj" resolves to <home>/conf/myproj.properties. The method
   * throws when ".default" cannot be read or when the named file does not exist.
   */
  private File getDefaultConfigFile() throws Exception {
    File home = new File(parent.getHome(), "conf");
    File defaultFile = new File(home, FILE_NAME_DEFAULT_PROJECT);
    String fileName = null;
    if (defaultFile.exists() && defaultFile.canRead()) {
      fileName = "";
      try(BufferedReader bf = new BufferedReader(new FileReader(defaultFile))) {
        fileName = bf.readLine();
        if (fileName != null) {
          fileName = fileName.trim();
          if (!fileName.endsWith(PROP_FILE_SUFFIX)) {
            fileName += PROP_FILE_SUFFIX;
          }
        }
      }
    } else {
      throw new IllegalArgumentException("The default file :'" + defaultFile.getAbsolutePath() + "' doesn't exist or cannot be read.");
    }
    defaultFile = new File(home, fileName);
    if (!defaultFile.exists()) {
      throw new IllegalArgumentException("The property file :'" + defaultFile.getAbsolutePath() + "' doesn't exist.");
    }
    return defaultFile;
  }

  public File getConfigurationFile() {
    return configurationFile;
  }

  public LocalDateTime getLastUpdated() {
    if (configurationFile != null) {
      // Reads the modification time from disk on each call, while getCurrentVersion returns the
      // time recorded at the last load; comparing the two shows whether the file was edited since.
      return LocalDateTime.ofInstant(Instant.ofEpochMilli(configurationFile.lastModified()), TimeZone.getDefault().toZoneId());
    } else {
      return null;
    }
  }

  public LocalDateTime getCurrentVersion() {
    return currentConfigurationDate;
  }

}
