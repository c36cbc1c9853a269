/*
 * Property keys for the I/O daemon connection and for its print and file services, each paired
 * with a DEFAULT_ constant that holds its default value.
 */
package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.common.TAFJSystem;

public interface ConstantsKeyIODeamon {

	String	KEY_PROP_IODEAMON_HOST	  = "temn.tafj.iodeamon.hostname";

	String	DEFAULT_IODEAMON_HOST	  = "127.0.0.1";

	String	KEY_PROP_IODEAMON_PORT	  = "temn.tafj.iodeamon.port";

	int		DEFAULT_IODEAMON_PORT	  = 7420;

	String	KEY_PRINT_SERVICE		  = "PrintService";

	String	KEY_PROP_PRINT_USE_IODEAMON	   = "temn.tafj.printer.use.iodeamon";

	boolean	DEFAULT_PRINT_USE_IODEAMON	   = false;

	String	KEY_FILE_SERVICE	  = "FileService";

	String	KEY_PROP_FILE_USE_IODEAMON	   = "temn.tafj.file.use.iodeamon";

	boolean	DEFAULT_FILE_USE_IODEAMON	   = false;

	String	KEY_PROP_FILE_IO_DIR	  = "temn.tafj.service.file.directory";

	/**
	 * This is not a literal: it is computed by calling TAFJSystem.findHome() when this interface
	 * initializes, so the first access to this field runs that lookup.
	 */
	String	DEFAULT_FILE_IO_DIR		  = TAFJSystem.findHome().getAbsolutePath();

	/** UTF8 support for file I/O */
	String	KEY_PROP_FILE_IO_UTF8	   = "temn.tafj.file.io.utf8";

	boolean	DEFAULT_FILE_IO_UTF8	   = false;

}
