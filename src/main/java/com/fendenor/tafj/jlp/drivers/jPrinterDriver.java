package com.fendenor.tafj.jlp.drivers;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.jlp.jDriverInt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringBufferInputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * 
 * @classname:           jPrinterDriver
 * @description          In charge of sending the print job to a local printer. Use of interface PrintServiceAttributeListener
 *                       to listen to the attributes printer state.
 * 
 */
public class jPrinterDriver implements jDriverInt, Constants {

	static final Logger logger = LoggerFactory.getLogger("PRINTER");

	protected DocFlavor flavor = null;
	protected PrintService[] pServicesArray = null;
	protected PrintService service = null;
	protected AttributeSet aset = null;
	protected DocAttributeSet das = null;
	protected PrintRequestAttributeSet pras = null;
	protected String valueName = null;
	protected String valueDevice = null;
	/**
	 * Public so the attribute listener can flip it when the printer stops or starts accepting
	 * jobs.
	 */
	public boolean online = true;
	/**
	 * Set when no print service named valueDevice exists; printJob then does nothing.
	 */
	protected boolean noInit = false;
	/**
	 * Written by the attribute listener from the queued-job-count attribute.
	 */
	public int jobNumber = 0;

	/**
	 * 
	 * @param valueName
	 *            : the device alias
	 * @param valueDevice
	 *            : the name of the print service
	 * 
	 *            Construction of the method 1) find the local printers 2)
	 *            Create a PrintServiceAttributeListener
	 * 
	 */
	public jPrinterDriver(String valueName, String valueDevice) {
		this.valueName = valueName;
		this.valueDevice = valueDevice;

		aset = new HashAttributeSet();
		das = new HashDocAttributeSet();
		pras = new HashPrintRequestAttributeSet();

		// Look for the available print services
		flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		// Null flavor and attributes return every installed service, matched by exact name below.
		pServicesArray = PrintServiceLookup.lookupPrintServices(null, null);

		boolean foundFlag = false;
		for (int i = 0; i < pServicesArray.length; i++) {
			if (pServicesArray[i].getName().equals(valueDevice)) {
				service = pServicesArray[i];
				foundFlag = true;
				break;
			}
		}

		// not found: look up the print services a second time
		if (foundFlag == false) {

			flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
			// A second lookup, so a service that appears between the two calls can still be found.
			pServicesArray = PrintServiceLookup.lookupPrintServices(null, null);

			boolean foundNFlag = false;

			for (int i = 0; i < pServicesArray.length; i++) {
				if (pServicesArray[i].getName().equals(valueDevice)) {
					service = pServicesArray[i];
					foundNFlag = true;
					break;
				}
			}

			if (foundNFlag == false) {
				logger.error("Driver [" + this.valueName
						+ "]->Cannot find the device : " + valueDevice);
				// service stays null here, and the listener below is only added when a service was
				// found.
				noInit = true;
			}
		}

		// Add a listener to listen : acepting / not accepting jobs on the
		// printer
		if (service != null) {
			service.addPrintServiceAttributeListener(new MyPrintServiceAttributeListener(
					this));
		}
	}

	/**
	 * 
	 * @param jobContent
	 *            : the content to print
	 * @description Print the given buffer on the printer.
	 * 
	 */
	public void printJob(StringBuffer jobContent) {

		// Without this check, service would be null and createPrintJob would throw.
		if (noInit == false) {

			DocPrintJob job = service.createPrintJob();

			try {

				// This stream is only closed, never read; the document is built from the bytes
				// below.
				StringBufferInputStream is = new StringBufferInputStream(jobContent
						.toString());

				// create the document object : a simple version of document
				SimpleDoc doc = new SimpleDoc(jobContent.toString().getBytes(),
						flavor, das);

				// try to determine if the printer support the document
				// flavor to be printed
				if (!service.isDocFlavorSupported(flavor)) {
					// Only logged; printing still goes ahead and may then fail inside print.
					logger.error("Driver [" + valueName
							+ "]->The printer does not support the appropriate DocFlavor");
				}

				// create the listener for the print job
				PrintJobWatcher pjDone = new PrintJobWatcher(job);

				// print
				if (logger.isDebugEnabled()) {
					logger.debug("Driver [" + valueName
							+ "]->Print job ->" + jobContent.toString());
				}
				// The document bytes use the platform default charset through getBytes().
				job.print(doc, pras);

				// don't finish until the job is complete
				pjDone.waitForDone();
				is.close();

				if (logger.isDebugEnabled()) {
					logger.debug("Driver [" + valueName
							+ "]->Print job -> DONE !");
				}
			} catch (Exception e) {
				// Any failure is logged and swallowed, so callers get no exception.
				logger.error("Driver [" + valueName
						+ "]->Cannot print on the device : " + valueDevice);
				logger.error("Driver [" + valueName + "]->" + e.getMessage());
			}
		}
	}

	/**
	 * 
	 * @param f
	 *            : the file to print
	 * 
	 * @description Print the file given in parameter the printer.
	 * 
	 */
	public void printJob(File f) {

		// The whole file is held in memory before printing.
		StringBuffer buff = new StringBuffer();
		String line;

		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			InputStream inputs = null;
			String lineSeperator = Constants.LINE_SEP;

			while ((line = in.readLine()) != null) {
				// Each line gets Constants.LINE_SEP, so the original line endings are replaced and
				// a missing final newline gains one.
				buff.append(line).append(lineSeperator);
			}

			printJob(buff);

			// Reached only on success; on an exception the reader stays open.
			in.close();
		} catch (Exception e) {
			logger.error("Driver [" + valueName
					+ "]->Cannot print on the device : " + valueDevice);
			logger.error("Driver [" + valueName + "]->" + e.getMessage());
		}

	}

	/**
	 * Not implemented.
	 */
	public void status() {
	}

	/**
	 * 
	 * @return online
	 * 
	 * @description Get the current status of the driver. "online"
	 */
	public boolean getStatus() {
		// Reflects the last accepting-jobs update; true until the listener reports otherwise.
		return online;
	}

	/**
	 * @return jobNumber
	 * 
	 * @description Get the number of jobs in the queue of print.
	 */
	public int getJobsNbr() {
		return jobNumber;
	}
}
