package com.fendenor.tafj.common.constants.keys;

/**
 * UTF environment property names
 */
public interface ConstantsKeyUTF {

	/** UTF runtime property of the directory where we intend to store the results */
	String KEY_PROP_UTF_RESULTS_DIR                    		= "temn.tafj.utf.results.directory";

	/** when not set to true then not compare results */
    String KEY_PROP_UTF_GENERATE_RESULTS                    = "temn.tafj.utf.generate.results";

    /** default value of the generate results property */
    boolean DEFAULT_UTF_GENERATE_RESULTS                    = false;
	
	/** UTF runtime property of the default date */
	String KEY_PROP_UTF_DEFAULT_DATE                   		= "temn.tafj.utf.default.date";
	
	/** UTF runtime property of the default time */
	String KEY_PROP_UTF_DEFAULT_TIME                   		= "temn.tafj.utf.default.time";
}
