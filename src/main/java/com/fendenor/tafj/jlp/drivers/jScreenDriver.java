package com.fendenor.tafj.jlp.drivers;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.jDriverInt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * @classname jScreenDriver
 *
 * @description Driven object in charge to show the content of an sequential file to screen
 *
 */
public class jScreenDriver implements jDriverInt, Constants {

	/**
	 * Used only to log read failures from printJob(File).
	 */
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	String valueName;
	String valueDevice;

	/**
	 * 
	 * @param valueName
	 *            : the device alias
	 * @param valueDevice
	 *            : the name of the device
	 */
	public jScreenDriver(String valueName, String valueDevice) {
		this.valueName = valueName;
		this.valueDevice = valueDevice;

	}

	/**
	 * 
	 * @description Print job. See interface jDriverInt. Writes the content to the standard output.
	 * @param jobContent
	 */
	public void printJob(StringBuffer jobContent) {
		// Writes the buffer plus one more line separator to standard output.
		System.out.println(jobContent.toString());
	}

	/**
	 * 
	 * @description Print job. See interface jDriverInt. Writes each line of the file to the standard output.
	 * @param filePrint
	 */
	@Override
	public void printJob(File filePrint) {

		FileInputStream fis = null;
		BufferedReader reader = null;

		try {

			// Reads with the platform default charset.
			fis = new FileInputStream(filePrint);
			reader = new BufferedReader(new InputStreamReader(fis));

			String line = null;

			while ((line = reader.readLine()) != null) {

				// Each line is printed as read; original line endings are replaced by the system
				// separator.
				System.out.println(line);
			}
		} catch (Exception e) {
			// Errors are logged, not thrown, so a missing file only leaves a log entry.
			logger.error("Error in printJob: ", e);
		}
		finally {
			// If the reader was never built, fis is not closed here.
			if( reader != null ) {
				try {
					reader.close();
					// Closing the reader already closes fis; this second close does no harm.
					fis.close();
				} catch (IOException e) {}
			}
		}

	}

	/**
	 * 
	 * @return true
	 * 
	 * @description Get the current status of the driver. "online"
	 */
	public boolean getStatus() {
		// Always online, so jobs are always shown at once.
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
		// Always zero; nothing is queued for the screen.
		return 0;
	}

}
