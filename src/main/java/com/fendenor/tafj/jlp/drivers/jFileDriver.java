package com.fendenor.tafj.jlp.drivers;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.jDriverInt;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * 
 * @classname jFileDriver
 *
 * @description Driven object in charge to write the content of the print buffer in a file.
 *
 */
public class jFileDriver implements jDriverInt, Constants {
    
    static final Logger logger = LoggerFactory.getLogger("PRINTER");

    String valueName;
    String valueDevice;
    
    /**
     * 
     * @param valueName :  the device alias
     * @param valueDevice : the name of the device, the path of the file the jobs are written to
     */
    public jFileDriver(String valueName, String valueDevice) {
        this.valueName = valueName;
        this.valueDevice = valueDevice;
    }
    
    /**
     * 
     * @description Print job. See interface jDriverInt. Appends the content to the device file
     *              (made with its folder when missing), so the file keeps every job in turn.
     * @param jobContent
     */
    public void printJob(StringBuffer jobContent) {
        File device = new File(valueDevice);
        try {
            if (device.getParentFile() != null) {
                device.getParentFile().mkdirs();
            }
            FileWriter fw = new FileWriter(device, true);
            fw.write(jobContent.toString());
            fw.close();
            logger.info("Driver [" + valueName + "]->Print job written to " + device.getAbsolutePath());
        } catch (Exception e) {
            logger.error("Driver [" + valueName + "]->Cannot print on the device : " + valueDevice);
            logger.error("Driver [" + valueName + "]->" + e.getMessage());
        }
    }

    /**
     * 
     * @description Print job. See interface jDriverInt. Appends the file's content to the device
     *              file.
     * @param filePrint
     * 
     */
    public void printJob(File filePrint) {
        try {
            printJob(new StringBuffer(new String(Files.readAllBytes(filePrint.toPath()))));
        } catch (Exception e) {
            logger.error("Driver [" + valueName + "]->Cannot read the job : " + filePrint);
            logger.error("Driver [" + valueName + "]->" + e.getMessage());
        }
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
