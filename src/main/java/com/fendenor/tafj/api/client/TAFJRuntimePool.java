package com.fendenor.tafj.api.client;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;
import com.fendenor.tafj.common.pool.AbstractPool;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Pool of runtimes; each new one comes from TAFJRuntimeFactory, and maxSize caps the pool.
 */
public class TAFJRuntimePool extends AbstractPool<TAFJRuntime> {
    private static Logger logger = LoggerFactory.getLogger("API");

    public TAFJRuntimePool(int maxSize) {
        super(maxSize);
    }
    
    /* (non-Javadoc)
     * @see com.fendenor.tafj.common.pool.AbstractPool#createPooledObject()
     */
    @Override
    public TAFJRuntime createPooledObject() {
        return TAFJRuntimeFactory.getTAFJRuntime();
    }
    
    
    /**
     * Shuts down the runtimes currently available in the pool.
     */
    public void cleanup() {
        try {
        	// The bound is read once before the loop, since acquire takes runtimes out as the
        	// loop goes.
        	for (int i=0, n=getAvailableObjectsSize(); i<n; i++) {
        		// A 10 ms wait per runtime keeps cleanup from blocking on runtimes that are in
        		// use.
        		Optional<TAFJRuntime> runtime = acquire(10L, TimeUnit.MILLISECONDS);
        		if (runtime.isPresent()) {
        			runtime.get().shutdown();
        		}
        	}
        } catch (Exception e) {
        	// The first failure ends the loop; later runtimes are left as they are.
        	logger.warn("Error during runtime pool cleanup", e);
        }
    }
}
