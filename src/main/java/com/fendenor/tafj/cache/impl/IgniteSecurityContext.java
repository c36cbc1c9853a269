/*
 * Implements Ignite's SecurityContext with a null subject, and its task, cache, system and service
 * permission checks each answer false; the constructor only stores the user name and password it
 * is given.
 */
package com.fendenor.tafj.cache.impl;

import org.apache.ignite.internal.processors.security.SecurityContext;
import org.apache.ignite.plugin.security.SecurityPermission;
import org.apache.ignite.plugin.security.SecuritySubject;

public class IgniteSecurityContext implements SecurityContext {

	public IgniteSecurityContext(String u, String p) {
		user = u;
		password = p;
	}
	
	private String user = null;
	private String password = null;
	
	@Override
	public SecuritySubject subject() {
		return null;
	}

	/**
	 * Returns false whatever task name and permission are passed, as do the cache, system and
	 * service checks below.
	 */
	@Override
	public boolean taskOperationAllowed(String taskClsName, SecurityPermission perm) {

	 return false;

	}

	@Override
	public boolean cacheOperationAllowed(String cacheName, SecurityPermission perm) {
	    return false;
	}

	@Override
	public boolean systemOperationAllowed(SecurityPermission perm) {
	    return false;
	}
	
	@Override
	public boolean serviceOperationAllowed(String srvcName, SecurityPermission perm) {
		return false;
	}
}
