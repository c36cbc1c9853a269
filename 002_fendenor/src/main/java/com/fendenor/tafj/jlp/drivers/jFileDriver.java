package com.fendenor.tafj.jlp.drivers;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.jDriverInt;

import java.io.File;

/**
 * 
 * @classname jFileDriver
 *
 * @description Driven object in charge to write the content of the print buffer in a file.
 *
 */
public class jFileDriver implements jDriverInt, Constants {
    
    /**
     * Shared runtime logger; this driver does not log anything itself.
     */
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    
    /**
     * 
     * @param valueName :  the device alias
     * @param valueDevice : the name of the device
     */
    public jFileDriver(String valueName, String valueDevice) {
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
     * @param filePrint
     * 
     */
    public void printJob(File filePrint) {
        
    }
    
    /**
     * 
     * @return true
     * 
     * @description Get the current status of the driver. "online"
     */
    public boolean getStatus() {
        // Always reports online, so callers never hold jobs back because of this driver.
        return true;
    }

    /**
     * 
     * @return 0
     * 
     * @description Get the number of jobs in the queue of print. Not implemented
     */
    public int getJobsNbr() {
        // Always zero, since this driver keeps no queue.
        return 0;
    }

}
