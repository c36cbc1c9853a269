/*
 * Ignite plugin configuration whose sole job is to name WhiteListPluginProvider as its provider
 * class.
 */
package com.fendenor.tafj.cache.impl;

import org.apache.ignite.plugin.PluginConfiguration;
import org.apache.ignite.plugin.PluginProvider;

public class WhiteListPluginConfiguration implements PluginConfiguration {

	public Class<? extends PluginProvider> providerClass() {
		return WhiteListPluginProvider.class;
	}

}
