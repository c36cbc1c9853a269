package com.fendenor.tafj.jlp.drivers;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.jDriverInt;

import java.io.File;

/**
 * 
 * @classname jSocketDriver
 * 
 * @description Socket driver. Not implemented.
 * 
 */
public class jSocketDriver implements jDriverInt, Constants {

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
	public jSocketDriver(String valueName, String valueDevice) {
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
     * @param f
     * @no-return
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
		// Always online although jobs are discarded, so callers never see a failure.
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
		// Always zero, since nothing is queued.
		return 0;
	}
}
