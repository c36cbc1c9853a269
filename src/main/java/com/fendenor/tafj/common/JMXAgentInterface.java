/*
 * Declares registering an object under a string name and later unregistering by that same name.
 */
package com.fendenor.tafj.common;

public interface JMXAgentInterface {

	public void registerMbean(Object mbeanObj, String objectName);

	public void unRegisterMbean(String objectName);

}
