/*
 * Holds configuration properties taken from system properties, environment variables and added
 * property sources, which are either files or JDBC configurations. The constructor seeds the
 * table, and loadFileConfiguration or loadJdbcConfiguration add one source per comma-separated
 * name and merge them. Immutable loading goes through loadImmutableConfiguration, while a mutable
 * JDBC configuration copies source properties directly. Values may hold "<name>" placeholders that
 * resolvePlaceHolder expands from properties or environment variables, on each setProperty and in
 * repeated passes by resolveSystemProperties.
 */
package com.fendenor.tafj.configuration;

import com.fendenor.configuration.api.Configuration;
import com.fendenor.configuration.api.MutablePropertySource;
import com.fendenor.configuration.api.PropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;
import com.fendenor.configuration.common.AbstractConfiguration;
import com.fendenor.configuration.common.FileParameter;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class TAFJConfiguration extends AbstractConfiguration {

    private Logger      logger                           = LoggerFactory.getLogger("CONFIGURATION");

    /**
     * Set only by loadFileConfiguration.
     */
    private File        home                             = null;
    public static final String KEY_PROP_CONFIGURATION    = "tafj.configuration";
    public static final String KEY_PROP_EMBEDDED_CONFIGURATION    = "tafj.configuration.embedded";
    public static final String defaultConfigurationId    = "default";
    public static final String KEY_PROP_MULTITENANT      = "tafj.multitenant";
    public static final String KEY_PROP_MICRO_EE         = "tafj.microee";
    private String      projectName;
    private File        configurationFile;
    private boolean     userTransaction;

    /**
     * System properties are copied first, so they win over environment variables of the same name.
     */
    protected TAFJConfiguration() {
        super();
        properties = (Properties) System.getProperties().clone();
        // Load the config keys from environment variables that are not already set
        for (Map.Entry<String, String> entry : System.getenv().entrySet()){
            if ((entry.getValue() != null) && (this.properties.get(entry.getKey()) == null)){
                this.properties.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public File getHome() {
        return home;
    }

    public String getProjectName() {
        return this.projectName;
    }

    public File getConfigurationFile() {
        return this.configurationFile;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void loadFileConfiguration(FileParameter fileParameter) {
        this.home = fileParameter.getFileHome();
        String[] filenames = null;
        // A comma at index 0 does not split. Example: "a.properties,b.properties" gives two
        // sources, ",a" gives one.
        if (fileParameter.getFileName() != null && fileParameter.getFileName().indexOf(',') > 0)
            filenames = fileParameter.getFileName().split(",");
        if (filenames == null)
            filenames = new String[] { fileParameter.getFileName() };
        FilePropertySource filePropertySource = null;
        for (String filename : filenames) {
            filePropertySource = new FilePropertySource(this,
                    new FileParameter(fileParameter.getFileHome(), filename).setCloneSource(fileParameter.isCloneSource()));
            sources.add(filePropertySource);
        }
        // Runs over every source in the list, including any added before this call.
        loadImmutableConfiguration(fileParameter.isCloneSource());
        // Project name and configuration file come from the last listed file.
        if (filePropertySource != null) {
            this.projectName = filePropertySource.getName();
            this.configurationFile = filePropertySource.getConfigurationFile();
        }
    }

    public void loadJdbcConfiguration(PropertySourceParameter propertyParameter) {
        isJdbcConfiguration=true;
        // Default configuration, check system properties
        String configurationId = propertyParameter.getConfigurationId();
        if (configurationId == null)
            configurationId = System.getProperty(KEY_PROP_CONFIGURATION);
        String[] names = null;
        // Falls back to the "default" id when neither the parameter nor the tafj.configuration
        // system property gives a non-empty value.
        if (configurationId == null || configurationId.isEmpty())
            configurationId = defaultConfigurationId;
        else if (configurationId.indexOf(',') > 0)
            names = configurationId.split(",");
        if (names == null)
            names = new String[] { configurationId };
        for(String name: names)
        {
            JdbcPropertySource jdbc = new JdbcPropertySource(this,propertyParameter,name);
            sources.add(jdbc);
        }

        // Walks all sources in the list, not only those just added. In multi-source mode keys are
        // prefixed with the source name, e.g. key x of source A is stored as "A-x".
        if (mutable)
            for (PropertySource jdbc : sources) {
                if (propertyParameter.isCloneDestination())
                    ((MutablePropertySource) jdbc).createDefaultConfiguration(true);
                else {
                    if(isMultiSource())
                        jdbc.getProperties().entrySet().stream().forEach(e -> properties.setProperty(jdbc.getName() + "-" + e.getKey(), (String) e.getValue()));
                    else
                        properties.putAll(jdbc.getProperties());
                }
            }
        else
            loadImmutableConfiguration(propertyParameter.isCloneSource());
    }

    public Configuration getNewConfiguration() {
        return new TAFJConfiguration();
    }

    /**
     * With overwriteSystemProperties false, values lose one pair of matching quotes, empty values
     * are skipped and placeholders are resolved after each source. With true, every loaded value
     * is stored as is and replaces any earlier value.
     */
    protected void loadImmutableConfiguration(boolean overwriteSystemProperties) {
        for (PropertySource source : sources) {
            Properties loadedProperties = source.getProperties();
            if (!overwriteSystemProperties) {
                for (Map.Entry<?, ?> entry : loadedProperties.entrySet()) {
                    String value = (String) entry.getValue();
                    String key = (String) entry.getKey();
                    // The length check keeps a lone quote character from being stripped. Example:
                    // "'abc'" becomes abc, and "''" becomes empty and is ignored.
                    if(value.length() > 1)
                        if (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""))
                            value = value.substring(1, value.length() - 1);
                    // Empty values are ignored and properties already set, such as system properties, are kept
                    if (value.isEmpty())
                        value = null;
                    if (value != null && getProperty(key) == null) {
                        this.properties.setProperty(key, value);
                        // Logs the value as loaded, before quote stripping.
                        logger.info("The key=value '{}'='{}' is set in the configuration", entry.getKey(), entry.getValue());
                    }
                }
                // Handle env variables if any are left. This supports "<variablename>" to specify environment variable properties
                resolveSystemProperties();
            } else
                for (Map.Entry<?, ?> entry : loadedProperties.entrySet())
                    this.properties.setProperty((String) entry.getKey(), (String) entry.getValue());
        }

    }

    @Override
    public void setProperty(String key, String value) {
        // Placeholders are expanded before storing, so the stored value is the resolved text.
        if (value != null) {
            value = resolvePlaceHolder(value);
            properties.setProperty(key, value);
            logger.info("The key=value '{}'='{}' is set in the configuration", key, value);
        }else
            logger.debug("Null value for key '{}' cannot be set in the configuration", key);
    }

    /**
     * Repeats full passes while any value changes, so a placeholder whose value holds another
     * placeholder is expanded on a later pass.
     */
    private void resolveSystemProperties() {
        boolean needReloop = false;
        do {
            needReloop = false;
            // Iterates over a copy because setProperty writes into the table being scanned.
            Hashtable<?, ?> entries = (Hashtable<?, ?>) getProperties().clone();
            for (Map.Entry<?, ?> entry : entries.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                String updatedValue = resolvePlaceHolder(value);
                // A value that expands into text still holding itself refers to its own key and is left as it is.
                if (!value.equals(updatedValue) && !updatedValue.contains(value)) {
                    needReloop = true;
                    logger.info("Property resolution : {}={}", key, updatedValue);
                    setProperty(key, updatedValue);
                }
            }
        } while(needReloop);
    }


    /**
     * Resolve place holders on a string. Analyse the string to replace "<variablename>" by its value in the configuration properties or the environment variables.
     *
     * @param str the string to resolve
     * @return the resolved string, or the original string if a place holder is not closed
     */
    protected String resolvePlaceHolder(String str) {
        String startTag = "<";
        String endTag = ">";
        String oStr = str;
        int start = 0;
        start = str.indexOf(startTag, start);
        String unit = "";
        String subTag = "";
        while (start > -1) {
            // A '<' with no later '>' returns the original input, dropping replacements already
            // made in this call.
            int end = str.indexOf(endTag, start);
            if (end < 0)
                return oStr;
            String key = str.substring(start + 1, end);
            // A configuration property wins over an environment variable of the same name.
            String value = getProperty(key); // property for key?
            // no, check environment variable
            if (value == null) {
                // Example: "<%HOME%>" and "<$HOME>" both look up the environment variable HOME.
                if (key.startsWith("%") && key.endsWith("%")) {
                    // Windows style, '<%var%>'
                    unit = "%";
                    subTag = "%";
                    key = str.substring(start + 2, end - 1);
                    value = System.getenv(key);
                } else if (key.startsWith("$")) {
                    // Unix style, '<$var>'
                    unit = "$";
                    subTag = "";
                    key = str.substring(start + 2, end);
                    value = System.getenv(key);
                } else {
                    // Plain format '<var>'
                    unit = "";
                    subTag = "";
                    key = str.substring(start + 1, end);
                    value = System.getenv(key);
                }
            }
            if (value != null) {
                // Rebuilds the tag text from its parts so replace can match every occurrence of
                // it.
                String tag = startTag + unit + key + subTag + endTag;
                // When the tag sits at start, end moves past the inserted value, so the value
                // itself is not rescanned in this call. Example: "<a>/b" with a=x gives "x/b", and
                // the next search starts at 1.
                if (str.startsWith(tag, start))
                    end = start + value.length();
                str = str.replace(tag, value);
            }
            start = str.indexOf(startTag, end);
        }
        return str;
    }

    @Override
    public Map<String,String> getDefaultProperties() {
        // Printer properties from a new PrintServicePropertySource are added last and override any
        // production default with the same key; each call repeats the print service lookup.
        Map<String,String> defaultProps = TAFJPropertyDefinition.getProductionPropKeyAndDefault();
        PrintServicePropertySource printServices = new PrintServicePropertySource();
        defaultProps.putAll(printServices.getProperties()
                .entrySet()
                .stream()
                .collect(Collectors.toMap(e->(String)e.getKey(),e->(String)e.getValue())));
        return defaultProps;
    }

    /**
     * Returns the JDBC sources in the order they were added.
     */
    public List<JdbcPropertySource> getJDBCPropertySource(){
        List<JdbcPropertySource> list = new ArrayList<>();
        for(PropertySource jpp: sources){
            if(jpp instanceof JdbcPropertySource)
            	list.add((JdbcPropertySource)jpp);
        }
        return list;
    }

	/**
	 * This flag is only stored and returned here.
	 */
	public boolean isUserTransaction() {
		return userTransaction;
	}

	public void setUserTransaction(boolean isOnline) {
		this.userTransaction = isOnline;
	}

}
