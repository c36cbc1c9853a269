package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;

import java.io.File;

/**
 * Constants key printer properties interface
 *
 */
public interface ConstantsKeyPrinter {

	// -------------------------------------
	// General GLOBUS properties for Printing
	// -------------------------------------

	/** Property key, with the directory to place printer channel files in */
	public static final String KEY_PROP_HOLD_DIR	= "temn.tafj.printer.directory.hold";

	/** The default location for hold files */
	public static final String DEFAULT_HOLD_DIR = new File(TAFJSystem.findHome(),"&HOLD&").getAbsolutePath();

	/** Property key, with the channel name prefix in order to find the channel name. */
	public static final String KEY_PROP_CHANNEL	= "temn.tafj.channel.";

	/** Property key prefix to give the name of a channel in order to find the channel name. */
	public static final String KEY_PROP_CHANNEL_NAME= "name.";

	/** Property key, with the driver name prefix in order to find the driver name. */
	public static final String KEY_PROP_DRIVER	= "temn.tafj.driver.";

	/** Property key prefix suffix to find the name of the physical output device. */
	public static final String KEY_PROP_DRIVER_DEVICE= "device.";

	/** Property key prefix suffix to find the name of the printer driver program. */
	public static final String KEY_PROP_DRIVER_NAME	= "name.";

	/** Property key prefix suffix to specify the class to use for java printing */
	public static final String KEY_PROP_DRIVER_CLASS = "class.";
	
	/** Default driver class to use if nothing is specified by the user. */
	public static final String DEFAULT_DRIVER_CLASS = "com.fendenor.tafj.jlp.drivers.jPrinterDriver";
	

	// ---------------------------------
	// IO handling properties
	// ---------------------------------

	/** Property with the type of IO handling to be used : FILEHANDLER (default), FILEHANDLER_SFTP, FILEHANDLER_JACKRABBIT or FILEHANDLER_CUSTOM */
	public static final String KEY_PROP_IO_FACTORY = "temn.tafj.spooler.iohandler.";

	/** File handler to use is the default local file system */
	public static final String DEFAULT_IO_HANDLER = "FILEHANDLER";
	
	/** File handler IO using standard SSH/SFTP */
	public static final String IO_HANDLER_SSH = "FILEHANDLER_SFTP";

	/** File handler IO using Java Content Repository, i.e. Apache Jack Rabbit */
	public static final String IO_HANDLER_JACKRABBIT = "FILEHANDLER_JACKRABBIT";

	/** File handle using Custom Java classes */
	public static final String IO_HANDLER_CUSTOM = "FILEHANDLER_CUSTOM";

	/** Wrapper class if a custom IO handler is used. */
	public static final String KEY_PROP_IOHANDLER_CLASS = "temn.tafj.printer.iohandler.class";
	
	//------------------------------
	//SFTP
	//------------------------------

	/** if custom wrapper be used to access custom file access then this is the default classpath */  
	public static final String DEFAULT_SFTP_CLASS	= "com.fendenor.tafj.jlp.SFTPWrapper";
	
	/** if custom wrapper be used to access content repository then this is the default classpath */	
	public static final String DEFAULT_CONTENT_REPO_CLASS = "com.fendenor.tafj.jlp.JackRabbitPlugin";

	//------------------------------
	// Parallel/Serial PORT Settings
	//------------------------------

	/** Property with the number of parallel/serial ports that can be used */
	public static final String KEY_PROP_NUM_CHANNELS = "temn.tafj.printer.num.channels";
	/** Default number is channels is 3 */
	public static final int DEFAULT_NUM_CHANNELS = 3;

	//------------------------------
	//SSH/SFTP && HTTP set up
	//------------------------------

	/** server where files are stored */  
	public static final String KEY_PROP_IO_HOST      = "temn.tafj.spooler.iohandler.host";
	/** user to authenticate as */
	public static final String KEY_PROP_IO_USER      = "temn.tafj.spooler.iohandler.user";
	/** user password */
	public static final String KEY_PROP_IO_PASSWORD  = "temn.tafj.spooler.iohandler.password";
	/** port to connect to for file access */
	public static final String KEY_PROP_IO_PORT      = "temn.tafj.spooler.iohandler.port";
	/** directory to place files on server */
	public static final String KEY_PROP_SFTP_DIR     = "temn.tafj.spooler.iohandler.sftp.dir";

	/** default port number can be passed around by configuration */
	public static final String DEFAULT_SFTP_PORT	= "22";
	/** default port for JACKRABBIT WEBDAV access */
	public static final String DEFAULT_JACKRABBIT_PORT	= "8080";

	//------------------------------
	//JCA Settings
	//------------------------------

	/** JNDI look up string for remote SSH/SFTP access. */
	public static final String KEY_PROP_JCA_CONN_FACTORY_LOOKUP	= TAFJPropertyDefinition.PRINTER_IOHANDLER_JCA_CONN_FACTORY_LOOKUP.getKey();

	/** Default JNDI look up string for remote access. */
	public static final String DEFAULT_JCA_CONN_FACTORY_LOOKUP = TAFJPropertyDefinition.PRINTER_IOHANDLER_JCA_CONN_FACTORY_LOOKUP.getDefaultValue();

	/** Empty pages are suppressed by default. */
	public static final String KEY_PROP_ZERO_EMPTY_PAGES = "temn.tafj.spooler.zero.empty.pages";

	/** Default value is true to suppress empty pages. */
	public static final boolean DEFAULT_ZERO_EMPTY_PAGES = true;
	/**
	 * Property for users to define the location in their file system where their client.conf file resides '
	 * so TAFJ can fetch the default printer name.
	 */
	public static final String KEY_PROP_CUPS_CONF_PATH 	= "temn.tafj.cups.conf.path";
	/** Default path location for the client.conf file is in /etc/cups/client.conf */
	public static final String DEFAULT_CUPS_CONF_PATH	= "//etc//cups//client.conf";

	
	/** Property to say whether generated TAFC 'ATRA' files are produced when jPrinter is used. */
	public static final String KEY_PROP_PRINT_TAFC_COMPATIBLE = "temn.tafj.printer.tafc.compatible";

	/** By default do not generate files for TAFC printing. */
	public static final boolean DEFAULT_PRINT_TAFC_COMPATIBLE = false;

	/** Property to say whether a printer header is processed in jBASE's way, i.e. separated by another channel. */
	public static final String KEY_PROP_PRINT_HEADER_JBASE_COMPATIBLE = "temn.tafj.printer.header.jbase.compatible";

	/** By default do not generate special files if a printer header is required. */
	public static final boolean DEFAULT_PRINT_HEADER_JBASE_COMPATIBLE = false;

}
