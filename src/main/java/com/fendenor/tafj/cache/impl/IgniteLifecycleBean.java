/*
 * Receives Ignite node lifecycle callbacks and writes one log message per phase: before and after
 * the node starts, and before and after it stops.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.Log;

import org.apache.ignite.Ignite;
import org.apache.ignite.lifecycle.LifecycleBean;
import org.apache.ignite.lifecycle.LifecycleEventType;
import org.apache.ignite.resources.IgniteInstanceResource;

public class IgniteLifecycleBean implements Log, LifecycleBean {

	/**
	 * Injected by Ignite; the after-start and both stop branches read the local node id through
	 * it, while the before-start branch logs no node id.
	 */
	@IgniteInstanceResource
	private Ignite ignite;

	@Override
	public void onLifecycleEvent(LifecycleEventType evt) {

		if (evt == LifecycleEventType.BEFORE_NODE_START) {
			if (logger.isInfoEnabled()) {
				logger.debug("Before node start for node. ");
			}
		} else if (evt == LifecycleEventType.AFTER_NODE_START) {
			if (logger.isInfoEnabled()) {
				logger.debug("After node start for node: " + ignite.cluster().localNode().id());
			}
		} else if (evt == LifecycleEventType.BEFORE_NODE_STOP) {
			if (logger.isInfoEnabled()) {
				logger.debug("Before node stop for node: " + ignite.cluster().localNode().id());
			}
		} else if (evt == LifecycleEventType.AFTER_NODE_STOP) {
			if (logger.isInfoEnabled()) {
				logger.debug("After node stop for node: " + ignite.cluster().localNode().id());
			}
		}
	}
}
