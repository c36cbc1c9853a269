/*
 * Builds runtimes: plain local TAFJRuntimeImpl objects, with or without a session, or one chosen
 * from a T24Context. makeT24Context and getTAFJRuntime(T24Context) reach the context's declared
 * setRuntime and getRuntime through reflection, so those method names and signatures in T24Context
 * must stay as they are.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.common.jSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A factory to create T24 Runtime
 *
 *
 */
public class TAFJRuntimeFactory {

    private static Logger logger = LoggerFactory.getLogger("API");

    public static TAFJRuntime getTAFJRuntime() {
        return new TAFJRuntimeImpl();
    }

    public static TAFJRuntime getTAFJRuntime(jSession session) {
        return new TAFJRuntimeImpl(session);
    }
    
    public static T24Context makeT24Context(jSession session) {
        T24Context t24Context = new T24Context();
        Method meth;
        try {
            meth = t24Context.getClass().getDeclaredMethod("setRuntime", TAFJRuntime.class);
            meth.setAccessible(true);
            TAFJRuntime runtime = getTAFJRuntime(session);
            meth.invoke(t24Context, runtime);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // A reflection failure is only logged, so the caller still gets a context, just
            // without a runtime set.
            logger.error("Failed to set runtime to T24Context", e);
        }
        return t24Context;
    }

	public static TAFJRuntime getTAFJRuntime(T24Context context) {
		if (context != null) {
			// A host name on the context selects a new remote runtime on each call; otherwise the
			// runtime stored in the context is returned.
			if (context.getHostName() != null) {
				return new TAFJRemoteRuntime(context);
			}
			Method meth;
			try {
				meth = T24Context.class.getDeclaredMethod("getRuntime", (Class<?>[]) null);
				meth.setAccessible(true);
				return (TAFJRuntime) meth.invoke(context, (Object[]) null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// A null context falls back to a fresh local runtime without a session.
		return getTAFJRuntime();
	}
}
