/*
 * Wraps a print driver that is created by reflection from a class name and forwards print jobs,
 * status queries and job counts to it. The constructor passes the configured name and device
 * string to the driver's constructor, so a jDriver is usable as soon as it is built. A hold-report
 * IO handler can be attached, but only a jRemotePrintDriver receives it.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.jlp.drivers.jRemotePrintDriver;

import java.io.File;
import java.lang.reflect.Constructor;

public class jDriver{

    static final Logger logger = LoggerFactory.getLogger("PRINTER");

    public int num = 0;
    public String driverName = "NULL";
    public String driverDevice = null;
    public String driverClass = null;
    public jDriverInt driver = null;

    public jDriver(int num, String driverName, String driverDevice, String driverClass) throws Exception {
        this.num = num;
        this.driverName = driverName;
        this.driverDevice = driverDevice;
        this.driverClass = driverClass;

        setDriver(num, driverName, driverDevice, driverClass);
    }

    private void setDriver(int num, String driverName, String driverDevice, String driverClass) throws Exception {
        // The named class must be loadable, have a public constructor taking two Strings and
        // implement jDriverInt; otherwise the lookup, instantiation or cast throws out of the
        // jDriver constructor.
        Constructor constructor = Class.forName(driverClass).getConstructor(String.class, String.class);

        if (constructor != null) {
            driver = (jDriverInt) constructor.newInstance(driverName, driverDevice);
        }
    }

    public void printJob(StringBuffer job) {
        driver.printJob(job);
    }

    public void printJob(File job) {
        driver.printJob(job);
    }

    public boolean getStatus() {
        return driver.getStatus();
    }

    public int getJobsNbr() {
        return driver.getJobsNbr();
    }

    /*
     * @return the value_device
     */
    public String getValueDevice() {
        return driverDevice;
    }

    /*
     * @param value_device the value_device to set
     */
    public void setValueDevice(String value_device) {
        // Only the stored field changes; the driver instance keeps the device string it was given
        // at construction.
        this.driverDevice = value_device;
    }

    /*
     * Hands the file to the driver as a print job.
     */
    public void spool(File job) {
        driver.printJob(job);
    }
    
    public void setIOHandlerInterface(TAFJHoldReport ioHandler){
    	// Any other driver type silently ignores the handler.
    	if (driver instanceof jRemotePrintDriver)
    		((jRemotePrintDriver)driver).setIoHandler(ioHandler);
    }


}
