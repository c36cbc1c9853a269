package com.fendenor.tafj.cache;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

/**
 * Gives every implementer the shared CACHE logger through the interface constant.
 */
public interface Log {
	/** Logger for the cache interfaces and implementations */
	public static final Logger logger = LoggerFactory.getLogger("CACHE"); 
}
