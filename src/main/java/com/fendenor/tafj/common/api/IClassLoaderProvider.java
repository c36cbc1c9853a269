/*
 * Exposes one ClassLoader to callers through its single getter.
 */
package com.fendenor.tafj.common.api;

public interface IClassLoaderProvider {

	public ClassLoader getClassLoader();
}
