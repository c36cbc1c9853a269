package com.fendenor.tafj.performance;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;

/**
 * {@link EventTracker} implementation storing all events related to one T24
 * transaction and flushing the information in one single line at the end of
 * transaction
 *
 */
public class TransactionDetailTracker extends AbstractEventTracker {

	private static final Logger loggerPerf = LoggerFactory.getLogger(TAFJDefaultLoggers.PERFORMANCE.name());
	/**
	 * Gives each thread its own TransactionDetail while the tracker itself is a singleton.
	 */
	ThreadLocal<TransactionDetail> transactionDetailHandler = new ThreadLocal<>();

	private TransactionDetailTracker() {
		initTracker();
	}

	public static TransactionDetailTracker getInstance() {
		return TransactionDetailTrackerHolder.INSTANCE;
	}

	@Override
	public void flushEvent() {
		// Writes one aggregated line; if nothing was tracked, getTransactionDetail creates an
		// empty detail, so "CONTEXT[]" is still logged.
		loggerPerf.info(getTransactionDetail().toString());
		// Removal starts the next transaction on this thread fresh and avoids leaking detail on
		// pooled threads.
		this.transactionDetailHandler.remove();
	}

	/**
	 * register event occurrence time
	 */
	@Override
	public void trackEventSpecific(EventType event) {
		getTransactionDetail().addEventOccurence(event, getTime());
	}

	/**
	 * get transaction detail
	 */
	@Override
	public EventTrackerContext getContext() {
		return getTransactionDetail();
	}

	@Override
	public EventTracker countEvent(Counter counter) {
		getTransactionDetail().hitCounter(counter);
		return this;
	}

	/**
	 * retrieve transaction detail specific to the current thread
	 */
	private TransactionDetail getTransactionDetail() {
		// Created on first use in each thread, so every method here is safe to call before any
		// event has been tracked.
		TransactionDetail transactionDetail = transactionDetailHandler.get();
		if (transactionDetail == null) {
			transactionDetail = new TransactionDetail();
			this.transactionDetailHandler.set(transactionDetail);
		}
		return transactionDetail;
	}

	private static class TransactionDetailTrackerHolder {

		private static final TransactionDetailTracker INSTANCE = new TransactionDetailTracker();
	}
}
