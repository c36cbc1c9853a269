package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;

/**
 * Hooks a unit test recorder implements. Calls and returns are dumped with the runtime and their
 * jVar parameters, while cache, common, property and file accesses are reported by key, item or
 * name. Only dumpReturn may throw a checked exception. propertySet and propertyGet each have an
 * overload that takes an int array of offsets besides the key and item.
 */
public interface IUnitTestRecorder {

	/**
	 * @param file
	 */
	public abstract void setSaveAs(File file);

	/**
	 * @return fileName
	 */
	public abstract String getFileName();

	/**
	 * @return boolean
	 */
	public abstract boolean inTopSubroutine();

	/**
	 * @return boolean
	 */
	public abstract boolean inRecordMode();

	/**
	 * @param jrt
	 * @param params
	 */
	public abstract void dumpCall(jRunTime jrt, jVar... params);

	/**
	 * @param jrt
	 * @param rc
	 * @param params
	 * @throws Exception
	 */
	public abstract void dumpReturn(jRunTime jrt, jVar rc, jVar... params) throws Exception;

	/**
	 * @param key
	 * @param item
	 * @param value
	 */
	public abstract void setCacheSet(String key, String item, jVar value);

	/**
	 * @param key
	 * @param item
	 */
	public abstract void setCacheGet(String key, String item);

	/**
	 * @param commonName
	 * @param offset
	 */
	public abstract void setCommonUsed(String commonName, int offset);

	/**
	 * @param key
	 * @param item
	 * @param value
	 * @param property
	 * @param flag
	 */
	public abstract void propertySet(String key, String item, Object value, String property, int flag);

	/**
	 * @param key
	 * @param item
	 * @param offsets
	 * @param value
	 * @param property
	 * @param flag
	 */
	public abstract void propertySet(String key, String item, int[] offsets, Object value, String property, int flag);

	/**
	 * @param key
	 * @param item
	 * @param property
	 * @param flag
	 */
	public abstract void propertyGet(String key, String item, String property, int flag);

	/**
	 * @param key
	 * @param item
	 * @param offsets
	 * @param property
	 * @param flag
	 */
	public abstract void propertyGet(String key, String item, int[] offsets, String property, int flag);

	/**
	 * @param key
	 * @param item
	 * @param property
	 * @param flag
	 */
	public abstract void propertyClear(String key, String item, String property, int flag);

	/**
	 * @param name
	 * @param mode
	 * @param path
	 */
	public abstract void read(String name, String mode, String path);

	/**
	 * @param name
	 * @param mode
	 * @param path
	 */
	public abstract void write(String name, String mode, String path);

}
