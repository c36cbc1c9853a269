/*
 * Property keys for packaging settings, each placed beside its default value.
 */
package com.fendenor.tafj.common.constants.keys;

public interface ConstantsKeyPackager {

	public static final String	KEY_PROP_PGM_DATA_CONTROL	= "temn.tafj.pgm.data.control";

	/**
	 * This default and the release default are both empty strings, unlike the jar name default.
	 */
	public static final String	DEFAULT_PGM_DATA_CONTROL	= "";

	public static final String	KEY_PROP_EB_TEMP_RELEASE	= "temn.tafj.eb.temp.release";

	public static final String	DEFAULT_EB_TEMP_RELEASE	= "";

	public static final String	KEY_PROP_DEFAULT_JAR_NAME	= "temn.tafj.default.jar.name";

	public static final String	DEFAULT_JAR_NAME	   	= "GENERAL";

}
