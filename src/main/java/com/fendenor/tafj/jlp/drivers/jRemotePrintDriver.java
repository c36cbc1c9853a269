/*
 * Prints a held report on the local print service found by the parent constructor, reading the
 * report body from the TAFJHoldReport handler rather than from disk. Only the given file's name is
 * used, as the lookup key. The UTF-8 lines are rejoined with the platform line separator and
 * passed to the inherited buffer printJob. setIoHandler must be called before printing, since the
 * handler starts null.
 */
package com.fendenor.tafj.jlp.drivers;

import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.TAFJHoldReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class jRemotePrintDriver extends jPrinterDriver {

    private TAFJHoldReport ioHandler = null;

    public jRemotePrintDriver(String valueName, String valueDevice) {
        super(valueName, valueDevice);
    }

    public void setIoHandler(TAFJHoldReport ioHandler) {
        this.ioHandler = ioHandler;
    }

    @Override
    public void printJob(File f) {
        String reportId = f.getName();
        StringBuffer key = new StringBuffer(reportId);
        InputStream stream = ioHandler.getData(key);
        BufferedReader in = null;

        StringBuffer buff = new StringBuffer();
        String line;
        try {
            in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String lineSeperator = Constants.LINE_SEP;

            while ((line = in.readLine()) != null) {
                buff.append(line).append(lineSeperator);
            }
            // Goes to the inherited buffer overload, which prints nothing when the named device
            // was not found.
            printJob(buff);
            in.close();
        } catch (Exception e) {
            logger.error("Driver [" + valueName + "]->Cannot print on the device : " + valueDevice);
            logger.error("Driver [" + valueName + "]->" + e.getMessage());
        }
        finally {
            // Closes the handler's stream even when decoding or printing throws.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logger.error("Driver [" + valueName + "]-> Failed to close stream. " + e.getMessage());
                }
            }
        }
    }
}
