package com.fendenor.tafj.runtime.functions;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.text.DecimalFormat;
import java.util.HashMap;

public class DecimalFormatFactory {

    /** The main logger. */
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	
    // Patterns cached for performance (DecimalFormat)
    private final HashMap<String, DecimalFormat> hmDecimalFormat = new HashMap<String, DecimalFormat>();	
	
    // Returns the cached DecimalFormat for the pattern, creating it on first use.
    protected final DecimalFormat getDecimalFormat(String pattern) {
    	DecimalFormat re = hmDecimalFormat.get(pattern);
        if (re == null) {
        	re = new DecimalFormat(pattern);
        	hmDecimalFormat.put(pattern, re);
        	// The cache never evicts entries; going past 500 patterns only logs an error, once for
        	// each new pattern.
        	if (hmDecimalFormat.size()>500) logger.error("WARNING ! DecimalFormat Cache > 500 : "+hmDecimalFormat.size() + " : "+pattern);
        }
        return re;
    }

}
