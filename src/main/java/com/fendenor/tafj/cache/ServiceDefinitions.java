/*
 * Fixed presets for cache services, each giving a name equal to its constant, a total thread
 * count, a per-node thread count and optional string arguments. ServiceParams can be built from
 * one of these.
 */
package com.fendenor.tafj.cache;

public enum ServiceDefinitions {
		KAFKA_PRODUCER_SERVICE("KAFKA_PRODUCER_SERVICE",20,4, null),
		CACHE_FORWARD_SERVICE("CACHE_FORWARD_SERVICE",20,4, new String[]{"ReceiverCache"});
		private String serviceName=null;
		private int totalThreads=0;
		private int threadsPerNode=0;
		/**
		 * Null for KAFKA_PRODUCER_SERVICE, so callers of getArgs must allow for null.
		 */
		private String[] args=null;
		ServiceDefinitions(String name, int total, int threads, String[] serviceArgs){
			this.serviceName = name;
			this.totalThreads = total;
			this.threadsPerNode = threads;
			this.args = serviceArgs;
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
		public String[] getArgs(){
			return args;
		}
		
}
