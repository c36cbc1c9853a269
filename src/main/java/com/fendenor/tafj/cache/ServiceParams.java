/*
 * Holds the settings for one named cache service. The settings come either from a
 * ServiceDefinitions preset or from explicit values. CacheParameters stores these objects by
 * service name.
 */
package com.fendenor.tafj.cache;

public class ServiceParams {
 	private String serviceName = null;
	private int totalThreads = 0;
	private int threadsPerNode = 0;
	private boolean singletonPerCluster = false;
	private Object[] args=null;
	
	/**
	 * Copies the preset's values and leaves singletonPerCluster false. The args array is the
	 * preset's own array, not a copy.
	 */
	public ServiceParams(ServiceDefinitions def){
		serviceName=def.getServiceName();
		totalThreads=def.getTotalThreads();
		threadsPerNode=def.getThreadsPerNode();
		args = def.getArgs();
	}
	/**
	 * Called with no trailing arguments, args becomes an empty array rather than null.
	 */
	public ServiceParams(String name, int totalThreads, int  threadsPerNode, boolean singleton, Object...args){
		this.serviceName=name;
		this.totalThreads=totalThreads;
		this.threadsPerNode=threadsPerNode;
		this.singletonPerCluster=singleton;
		this.args = args;
	}
	public String getServiceName() {
		return serviceName;
	}
	public int getTotalThreads() {
		return totalThreads;
	}
	public int getThreadsPerNode() {
		return threadsPerNode;
	}
	public void setServiceName(String name) {
		this.serviceName = name;
	}
	public void setTotalThreads(int totalThreads) {
		this.totalThreads = totalThreads;
	}
	public void setThreadsPerNode(int threadsPerNode) {
		this.threadsPerNode = threadsPerNode;
	}
	public boolean isSingletonPerCluster() {
		return singletonPerCluster;
	}
	public void setSingletonPerCluster(boolean singlePerCluster) {
		this.singletonPerCluster = singlePerCluster;
	}
	public Object[] getArgs() {
		return args;
	}
	/**
	 * Takes a String array but stores it in the Object array field without copying it.
	 */
	public void setArgs(String[] args) {
		this.args = args;
	}
	
}
