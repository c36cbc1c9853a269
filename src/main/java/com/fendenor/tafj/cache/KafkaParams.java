/*
 * Holds the settings for linking a cache to a Kafka topic and its ZooKeeper-based consumer. Every
 * tuning value is kept as a String with a default set in the field initializers. The topic and
 * thread count are fixed by a constructor, and overwriteParams can only be chosen there.
 */
package com.fendenor.tafj.cache;

public class KafkaParams  {

 
	/**
	 * This default is always replaced, because both constructors assign the given thread count.
	 */
	private String numThreadsForKafkaStreams = "4";
	private String topic=null;
	
	private boolean cacheAllowOverWrite=true;
	private String autoFlushFrequency = "10";
	
	private String zooKeeperSessionTimeout = "400";
	private String zooKeeperSyncTime = "200";
	private String zooKeeperCommitInterval = "1000";
	private String zooKeeperAutoOffsetReset = "smallest";
	private String zooKeeperConnect = "localhost";
	private String zooKeeperGroupId = "groupX";
	
	/**
	 * Has no setter, so only the three-argument constructor can make it true.
	 */
	private boolean overwriteParams=false;
	
	public KafkaParams(String kafkaTopic, String threadCount) {
		topic = kafkaTopic;
		numThreadsForKafkaStreams = threadCount;
	}
	/**
	 * Like the two-argument constructor, but also records whether these parameters should
	 * overwrite existing ones.
	 */
	public KafkaParams(String kafkaTopic, String threadCount, boolean overwrite) {
		topic = kafkaTopic;
		numThreadsForKafkaStreams = threadCount;
		overwriteParams  = overwrite;
	}
 

	/**
	 * Returns the same field as getZooKeeperConect.
	 */
	public String getZooKeeperConnect() {
		return this.zooKeeperConnect;
	}

 
	public String getNumThreadsForKafkaStreams() {
		return numThreadsForKafkaStreams;
	}


	public void setNumThreadsForKafkaStreams(String numThreadsForKafkaStreams) {
		this.numThreadsForKafkaStreams = numThreadsForKafkaStreams;
	}

 
	
	public  boolean isOverwriteParams(){
		return overwriteParams;
	}
	
	public String getTopic() {
		return topic;
	}


	public void setTopic(String topic) {
		this.topic = topic;
	}


	public void setCacheAllowOverWrite(boolean allow){
		cacheAllowOverWrite=allow;
	}

	public boolean getCacheAllowOverWrite(){
		return this.cacheAllowOverWrite;
	}
 

	public String getAutoFlushFrequency() {
		return autoFlushFrequency;
	}


	public void setAutoFlushFrequency(String autoFlushFrequency) {
		this.autoFlushFrequency = autoFlushFrequency;
	}


	public String getZooKeeperSessionTimeout() {
		return zooKeeperSessionTimeout;
	}


	public void setZooKeeperSessionTimeout(String zooKeeperSessionTimeout) {
		this.zooKeeperSessionTimeout = zooKeeperSessionTimeout;
	}


	public String getZooKeeperSyncTime() {
		return zooKeeperSyncTime;
	}


	public void setZooKeeperSyncTime(String zooKeeperSyncTime) {
		this.zooKeeperSyncTime = zooKeeperSyncTime;
	}


	public String getZooKeeperCommitInterval() {
		return zooKeeperCommitInterval;
	}


	public void setZooKeeperCommitInterval(String zooKeeperCommitInterval) {
		this.zooKeeperCommitInterval = zooKeeperCommitInterval;
	}


	public String getZooKeeperAutoOffsetReset() {
		return zooKeeperAutoOffsetReset;
	}


	public void setZooKeeperAutoOffsetReset(String zooKeeperAutoOffsetReset) {
		this.zooKeeperAutoOffsetReset = zooKeeperAutoOffsetReset;
	}


	/**
	 * Returns the same field as getZooKeeperConnect.
	 */
	public String getZooKeeperConect() {
		return zooKeeperConnect;
	}


	public void setZooKeeperConnect(String zooKeeperConnect) {
		this.zooKeeperConnect = zooKeeperConnect;
	}


	public String getZooKeeperGroupId() {
		return zooKeeperGroupId;
	}


	public void setZooKeeperGroupId(String zooKeeperGroupId) {
		this.zooKeeperGroupId = zooKeeperGroupId;
	}


	/**
	 * Writes one "name: value" line per setting, each ending in a newline; for example, with topic
	 * "t" the text starts with "topic: t". cacheAllowOverWrite and overwriteParams are not
	 * included.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("topic: ").append(topic).append("\n");
		buff.append("numThreadsForKafkaStreams: ").append(numThreadsForKafkaStreams).append("\n");
		
		buff.append("autoFlushFrequency: ").append(autoFlushFrequency).append("\n");

		buff.append("zooKeeperConnect: ").append(zooKeeperConnect).append("\n");
		buff.append("zooKeeperGroupId: ").append(zooKeeperGroupId).append("\n");
		buff.append("zooKeeperSessionTimeout: ").append(zooKeeperSessionTimeout).append("\n");
		buff.append("zooKeeperSyncTime: ").append(zooKeeperSyncTime).append("\n");
		buff.append("zooKeeperCommitInterval: ").append(zooKeeperCommitInterval).append("\n");
		buff.append("zooKeeperAutoOffsetReset: ").append(zooKeeperAutoOffsetReset).append("\n");
		
		return buff.toString();
	}
	
}
