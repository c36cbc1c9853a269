package com.fendenor.tafj.jlp.drivers;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.jDriverInt;

import java.io.File;

/**
 * 
 * @classname jNullDriver
 *
 * @description The void driver
 *
 */
public class jNullDriver implements jDriverInt, Constants {

    /**
     * Shared runtime logger; this driver does not log anything itself.
     */
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    
    /**
     * 
     * @param valueName   : name of the device
     * @param valueDevice : name of the valueDevice. 
     */
    public jNullDriver(String valueName, String valueDevice) {
    }
    
    
    /**
     * Discards the content, so jobs sent here produce no output.
     */
    public void printJob(StringBuffer jobContent) {
        
        
    }

    /**
     * 
     * @description Does nothing.
     * @param f
     * 
     */
    public void printJob(File f) {
    }
    
    
    /**
     * 
     * @return true
     * 
     * @description Get the current status of the driver. "online"
     */
    public boolean getStatus() {
        // Always online, so jobs are never buffered for this driver.
        return true;
    }

    /**
     * 
     * @return 0
     * 
     * @description Get the number of jobs in the queue of print. Not implemented
     */
    public int getJobsNbr() {
        // Always zero, since nothing is ever queued.
        return 0;
    }

}
