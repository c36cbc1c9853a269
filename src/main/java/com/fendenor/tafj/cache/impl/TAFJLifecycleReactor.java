/*
 * Writes one info line to the "CACHE" logger for each of the four lifecycle callbacks: before
 * start, after start, before stop and after stop. Each line is tagged with the phase and the
 * application name taken from the context, and the class keeps no state.
 */
package com.fendenor.tafj.cache.impl;

import com.tangosol.application.Context;
import com.tangosol.application.LifecycleListener;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

public class TAFJLifecycleReactor implements LifecycleListener {

	static final Logger LOGGER = LoggerFactory.getLogger("CACHE");

	@Override
	public void preStart(Context ctx)	{
		LOGGER.info("[LC::preStart] " + ctx.getApplicationName());
	}

	@Override
	public void postStart(Context ctx)	{
		LOGGER.info("[LC::postStart] " + ctx.getApplicationName());
	}

	@Override
	public void preStop(Context ctx)	{
		LOGGER.info("[LC::preStop] " + ctx.getApplicationName());
	}

	@Override
	public void postStop(Context ctx)
	{
		LOGGER.info("[LC::postStop] " + ctx.getApplicationName());
	}

}
