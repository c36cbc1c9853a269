package com.fendenor.tafj.jlp.drivers;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

/**
 * 
 * @classname:           PrintJobWatcher
 * @description          Listens to a print job so that the jPrinterDriver can wait until the
 *                       job is over (completed, failed, cancelled, or no more events to come).
 * 
 */
class PrintJobWatcher extends PrintJobAdapter {

	private boolean done = false;

	/**
	 * Build the watcher before the job is printed, so that no end event is missed.
	 */
	PrintJobWatcher(DocPrintJob job) {
		job.addPrintJobListener(this);
	}

	@Override
	public void printJobCanceled(PrintJobEvent pje) {
		allDone();
	}

	@Override
	public void printJobCompleted(PrintJobEvent pje) {
		allDone();
	}

	@Override
	public void printJobFailed(PrintJobEvent pje) {
		allDone();
	}

	@Override
	public void printJobNoMoreEvents(PrintJobEvent pje) {
		allDone();
	}

	private synchronized void allDone() {
		done = true;
		notifyAll();
	}

	/**
	 * The loop guards against spurious wakeups, and it returns at once if an end event already
	 * came.
	 */
	public synchronized void waitForDone() throws InterruptedException {
		while (!done) {
			wait();
		}
	}
}
