/*
 * Property key naming the collector address, with a default given as a local host:port string.
 */
package com.fendenor.tafj.common.constants.keys;

public interface ConstantsKeyCollector {

	String	KEY_PROP_T24_COLLECTOR	= "temn.tafj.t24.collector";

	String	DEFAULT_T24_COLLECTOR	= "localhost:4444";

}
