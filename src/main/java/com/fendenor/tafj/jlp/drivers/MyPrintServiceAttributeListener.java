package com.fendenor.tafj.jlp.drivers;

import javax.print.attribute.Attribute;
import javax.print.event.PrintServiceAttributeEvent;
import javax.print.event.PrintServiceAttributeListener;

/**
 * 
 * @classname:           MyPrintServiceAttributeListener
 * @description          Listens to the attributes of the printer state and reports them to the
 *                       jPrinterDriver.
 * 
 */
class MyPrintServiceAttributeListener implements
		PrintServiceAttributeListener {
	/**
	 * The driver whose online flag and job count this listener overwrites on every attribute
	 * update.
	 */
	jPrinterDriver printerDriver;

	public MyPrintServiceAttributeListener(jPrinterDriver printerDriver) {
		this.printerDriver = printerDriver;
	}

	/**
	 * @description
	 * @param psae
	 *            :PrintService Attribute Event 1) Listen to the event
	 *            "acepting job" set the "online" variable to true or false ->
	 *            printJob() to buffer or to printer 2) Keep in memory the "jobs
	 *            in queue"
	 * @no-return
	 * 
	 */
	public void attributeUpdate(PrintServiceAttributeEvent psae) {
		// The service returned here is not used; only the attributes below are read.
		psae.getPrintService();
		Attribute a[] = psae.getAttributes().toArray();

		for (int i = 0; i < a.length; i++) {
			// Attributes are matched by their printed name and value text, so a value outside the
			// two accepted-jobs strings leaves online as it was.
			String attributeName = (a[i]).getName();
			String attributeValue = (a[i]).toString();

			if (attributeName.equals("printer-is-accepting-jobs")) {
				if (attributeValue.equals("not-accepting-jobs")) {
					printerDriver.online = false;
				}
				if (attributeValue.equals("accepting-jobs")) {
					printerDriver.online = true;
				}
			}

			if (attributeName.equals("queued-job-count")) {
				// The queued count arrives as text; a non-numeric value would throw
				// NumberFormatException out of the listener.
				printerDriver.jobNumber = Integer.parseInt(attributeValue);
			}
		}
	}
}
