package com.fendenor.tafj.jlp.drivers;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.jDriverInt;

import java.io.File;

/**
 * 
 * @classname jDbDriver
 *
 * @description Driven object in charge to write into the db data.
 *
 */
public class jDbDriver implements jDriverInt, Constants {
    
    /**
     * Shared runtime logger; this driver does not log anything itself.
     */
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    /**
     * 
     * @param valueName
     *            : the device alias
     * @param valueDevice
     *            : the name of the device
     */
    public jDbDriver(String valueName, String valueDevice) {
    }

    /**
     * 
     * @description Print job. See interface jDriverInt. Not implemented.
     * @param jobContent
     */
    public void printJob(StringBuffer jobContent) {
    }

    
    /**
     * 
     * @description Print job. See interface jDriverInt. Not implemented.
     * @param  filePrint
     */
    public void printJob(File filePrint) {
        
    }
    
    /**
     * 
     * @return true
     * 
     * @description Get the current status of the driver. Not implemented
     */
    public boolean getStatus() {
        // Always reports online, so callers never route jobs elsewhere because of this driver.
        return true;
    }

    /**
     * 
     * @return 0
     * 
     * @description Get the number of jobs in the queue of print. Not
     *              implemented
     */
    public int getJobsNbr() {
        // Always zero, since this driver keeps no queue.
        return 0;
    }

}
