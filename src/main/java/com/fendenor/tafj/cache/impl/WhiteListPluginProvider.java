package com.fendenor.tafj.cache.impl;

import java.io.Serializable;
import java.util.UUID;

import org.apache.ignite.IgniteCheckedException;
import org.apache.ignite.cluster.ClusterNode;
import org.apache.ignite.internal.processors.security.GridSecurityProcessor;
import org.apache.ignite.plugin.CachePluginContext;
import org.apache.ignite.plugin.CachePluginProvider;
import org.apache.ignite.plugin.ExtensionRegistry;
import org.apache.ignite.plugin.IgnitePlugin;
import org.apache.ignite.plugin.PluginContext;
import org.apache.ignite.plugin.PluginProvider;

/**
 * Ignite plugin that brings the WhiteListSecurityProcessor into a node (named in ignite-cache.xml under
 * pluginProviders). The processor is the plugin and the node's security component, and its start, which
 * runs the white-list and keystore check, runs when the node starts the plugin: a node that fails the
 * check does not start.
 */
public class WhiteListPluginProvider implements PluginProvider<WhiteListPluginConfiguration> {

	/**
	 * One instance serves as both the plugin and the security component, so the state set by start
	 * is what later authentication calls use.
	 */
	private final WhiteListSecurityProcessor processor = new WhiteListSecurityProcessor();

	@Override
	public String name() {
		return "WhiteListSecurity";
	}

	@Override
	public String version() {
		return "1.0";
	}

	@Override
	public String copyright() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IgnitePlugin> T plugin() {
		return (T) processor;
	}

	@Override
	public void initExtensions(PluginContext ctx, ExtensionRegistry registry) throws IgniteCheckedException {
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T createComponent(PluginContext ctx, Class<T> cls) {
		// Only the security processor is supplied, and null is returned for every other component
		// class.
		return cls == GridSecurityProcessor.class ? (T) processor : null;
	}

	@Override
	public CachePluginProvider createCacheProvider(CachePluginContext ctx) {
		return null;
	}

	/**
	 * A failed check throws IgniteCheckedException out of start, which the class comment ties to
	 * the node not starting.
	 */
	@Override
	public void start(PluginContext ctx) throws IgniteCheckedException {
		processor.start();
	}

	@Override
	public void stop(boolean cancel) throws IgniteCheckedException {
		processor.stop(cancel);
	}

	@Override
	public void onIgniteStart() throws IgniteCheckedException {
	}

	@Override
	public void onIgniteStop(boolean cancel) {
	}

	@Override
	public Serializable provideDiscoveryData(UUID nodeId) {
		return null;
	}

	@Override
	public void receiveDiscoveryData(UUID nodeId, Serializable data) {
	}

	/**
	 * Accepts every node, since this provider adds no check of its own on join.
	 */
	@Override
	public void validateNewNode(ClusterNode node) {
	}
}
