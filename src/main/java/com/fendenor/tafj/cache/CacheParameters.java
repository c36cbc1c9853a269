/*
 * Holds the settings that describe one cache: its name, provider, key and value types, expiry,
 * eviction, distribution mode, read/write-through store, Kafka link, named services and Ignite
 * client options. Field initializers supply the defaults, and the constructor sets only the name
 * and the initial filter list. The object is mutable: setters overwrite fields, and the collection
 * getters return the live collections. clone builds a second instance with fresh strings and a
 * fresh Duration, a shallow copy of the services map, and shared references to the Class objects
 * and the KafkaParams.
 */
package com.fendenor.tafj.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.cache.expiry.Duration;

public class CacheParameters {
	private String cacheProvider = null;
	/**
	 * Key and value types both default to String, so a cache configured only by name is a
	 * String-to-String cache.
	 */
	private Class keyClass = String.class;
	private Class valueClass = String.class;
	private boolean storeByValue = true;
	
	
	private String cacheName = null;
	/**
	 * Null means no Duration has been set; clone copies it only when it is non-null.
	 */
	private Duration expiry = null;
	
	private EXPIRYPOLICY expiryPolicy = EXPIRYPOLICY.ACCESSED;
	private EVICTIONPOLICY evictionPolicy = EVICTIONPOLICY.LRU;
	private boolean enabledManagement  = false;
	
	private boolean useCoherenceNamedCache = false;
	
	/**
	 * Starts empty, but the constructor adds NONE, so a new instance always has exactly one filter
	 * until the list is replaced or changed.
	 */
	private ArrayList<FILTERTYPES> filterTypes = new ArrayList<FILTERTYPES>();
	private int lockSleepTime = 100;
	private String memoryThreshold = null;
	private double purgePercentage = 0.2;
	
	private boolean overrideProperties = false;
	
	private String cacheStore = null;
	private boolean readThrough = false;
	private boolean writeThrough = false;
	
	private boolean appServerMode=false;
	/**
	 * Null means no Kafka attachment; isAttachKafka tests this field.
	 */
	private KafkaParams kafkaParams = null;
	
	private boolean enabledStatistics=false;
	private boolean includeLocalEvents=false;
	private boolean includeRemoteEvents=false;
	/**
	 * Keyed by service name, so at most one ServiceParams is kept per name.
	 */
	private HashMap<String, ServiceParams> services= new HashMap<String, ServiceParams>();
	 
	private CACHEMODE cacheMode = CACHEMODE.PARTITIONED;
	private ATOMICITYMODE automicityMode = ATOMICITYMODE.ATOMIC;
	
	private String tableOverride = null;
	
	private Class<?>[] indexTypes = null;
	
	private boolean useIgniteThinClient = false;
	/**
	 * Stays null until setIgniteServerAddresses is called.
	 */
	private List<String> igniteServerAddresses = null;
	
	/**
	 * Public constructor
	 */
	public CacheParameters(final String name) {
		cacheName = name;
		// Seeds the filter list so NONE is present unless setFilterTypes replaces the list.
		filterTypes.add(FILTERTYPES.NONE);
	}

	/**
	 * Copies field by field into a new instance created with the same name, which also gives the
	 * copy its own filter list holding NONE.
	 */
	public CacheParameters clone(){
		// The cache name must be non-null here, because new String(null) throws
		// NullPointerException.
		CacheParameters clone = new CacheParameters(new String(cacheName));
		if(cacheProvider!=null){clone.cacheProvider = new String(cacheProvider);}
		clone.cacheMode = cacheMode;
		clone.appServerMode = appServerMode;
		clone.automicityMode = automicityMode;
		if(cacheStore!=null){clone.cacheStore=new String(cacheStore);}
		clone.enabledManagement = enabledManagement;
		clone.enabledStatistics = enabledStatistics;
		clone.evictionPolicy = evictionPolicy;
		if(expiry!=null){
			// Rebuilds the Duration from its unit and amount, so the copy holds its own Duration
			// instance.
			clone.expiry = new Duration(expiry.getTimeUnit(), expiry.getDurationAmount());
			
		}
		clone.expiryPolicy = expiryPolicy;
		clone.includeLocalEvents = includeLocalEvents;
		clone.includeRemoteEvents=  includeRemoteEvents;
		// KafkaParams and the key and value Class objects are shared, so changing the KafkaParams
		// through its setters affects both instances.
		clone.kafkaParams = kafkaParams;
		clone.keyClass = keyClass;
		clone.lockSleepTime = lockSleepTime;
		if(memoryThreshold!=null){clone.memoryThreshold = new String(memoryThreshold);} 
		clone.overrideProperties = overrideProperties;
		clone.purgePercentage = purgePercentage;
		clone.readThrough = readThrough;
		// HashMap.clone is shallow: adding a service to the copy leaves the original map alone,
		// but editing a ServiceParams inside it changes both.
		if(services != null){clone.services=(HashMap<String, ServiceParams>)services.clone();}
		clone.storeByValue = storeByValue;
		if(tableOverride != null){clone.tableOverride = new String(tableOverride);}
		clone.useCoherenceNamedCache = useCoherenceNamedCache;
		clone.valueClass = valueClass;
		clone.writeThrough =writeThrough;
		return clone;
	}
	/**
	 * The cache item events the expiry is measured from
	 */
	public enum EXPIRYPOLICY {CREATED, ACCESSED, MODIFIED, TOUCHED};
	
	/**
	 *	The different cache modes that can be used 
	 *	REPLICATED - Each node has all the data in its cache
	 *	PARTITIONED - The data is split across the nodes
	 *	LOCAL - The data is only accessible in current JVM
	 */
	public enum CACHEMODE{REPLICATED, PARTITIONED, LOCAL};
	
	public enum EVICTIONPOLICY{LRU, LFU};
	/**
	 * Event filters to use 
	 */
	public enum FILTERTYPES{NONE, INSERTED, UPDATED, DELETED};
	
	public enum ATOMICITYMODE{ATOMIC,TRANSACTIONAL};
	

	public boolean isStoreByValue() { 
		return storeByValue;
	}

	public void setStoreByValue(boolean storeByValue) {
		this.storeByValue = storeByValue;
	}

	/**
	 * Set the provider of the caching services
	 * @param provider
	 */
	public void setCacheProvider(final String provider){
		this.cacheProvider = provider;
	}
	/**
	 * Return the provider of the cache
	 */
	public String getCacheProvider(){
		return this.cacheProvider;
	}
	
	/**
	 * Get the class type of the key  
	 * @return
	 */
	public Class getKeyClass() {
		return keyClass;
	}
	/**
	 * Sets teh class type of the key
	 * @param keyClass
	 */
	public void setKeyClass(Class keyClass) {
		this.keyClass = keyClass;
	}
	/**
	 * Gets the class type of the value that will be stored in the cache
	 * @return
	 */
	public Class getValueClass() {
		return valueClass;
	}
	/**
	 * Sets the value of the class type of the value that will be stored in the cache
	 * @param valueClass
	 */
	public void setValueClass(Class valueClass) {
		this.valueClass = valueClass;
	}

	public String getCacheName(){
		return cacheName;
	}
	
	public Duration getExpiry() {
		return expiry;
	}

	public void setExpiry(Duration expiry) {
		this.expiry = expiry;
	}

	public EXPIRYPOLICY getExpiryPolicy() {
		return expiryPolicy;
	}

	public void setExpiryPolicy(EXPIRYPOLICY expiryPolicy) {
		this.expiryPolicy = expiryPolicy;
	}

	public boolean isEnabledManagement() {
		return enabledManagement;
	}

	public void setEnabledManagement(boolean enabledManagement) {
		this.enabledManagement = enabledManagement;
	}

	public boolean isEnabledStatistics() {
		return enabledStatistics;
	}

	public void setEnabledStatistics(boolean enabledStatistics) {
		this.enabledStatistics = enabledStatistics;
	}

	public boolean useCoherenceNamedCache() {
		return useCoherenceNamedCache;
	}

	public void setUseCoherenceNamedCache(boolean useCoherenceNamedCache) {
		this.useCoherenceNamedCache = useCoherenceNamedCache;
	}
	/**
	 * Returns the live list, so a caller that adds or removes filters changes this configuration
	 * directly.
	 */
	public ArrayList<FILTERTYPES> getFilterTypes() {
		return filterTypes;
	}

	/**
	 * Stores the caller's list itself rather than a copy.
	 */
	public void setFilterTypes(ArrayList<FILTERTYPES> filterTypes) {
		this.filterTypes = filterTypes;
	}

	public void setCacheName(final String name){
		cacheName = name;
	}
	
	/**
	 * For example, with no provider set and the name "rates", this returns "Provider: null cache:
	 * rates".
	 */
	public String toString(){
		return "Provider: "+cacheProvider + " cache: "+cacheName;
		
	}

	public int getLockSleepTime() {
		return lockSleepTime;
	}

	public void setLockSleepTime(int lockSleepTime) {
		this.lockSleepTime = lockSleepTime;
	}

	public EVICTIONPOLICY getEvictionPolicy() {
		return evictionPolicy;
	}

	public void setEvictionPolicy(EVICTIONPOLICY evictionPolicy) {
		this.evictionPolicy = evictionPolicy;
	}


	public String getMemoryThreshold() {
		return memoryThreshold;
	}
	public void setMemoryThreshold(String memoryThreshold) {
		this.memoryThreshold = memoryThreshold;
	}
	public void setPurgePercentage(double purgePercentage) {
		this.purgePercentage = purgePercentage;
	}

	public double getPurgePercentage() {
		return purgePercentage;
	}


	public void setOverrideProperties(boolean override) {
		overrideProperties = override;
	}

	public boolean isOverrideProperties() {
		return overrideProperties;
	}

 

	public boolean getAppServerMode() {
		return appServerMode;
	}

	public void setAppServerMode(boolean appServerMode) {
		this.appServerMode = appServerMode;
	}
	public void setKafkaParams(KafkaParams params){
		kafkaParams = params;
	}
	public KafkaParams getKafkaParams(){
		return kafkaParams;
	}
	public boolean isAttachKafka(){
		// True once setKafkaParams has been given a non-null object; calling it again with null
		// detaches Kafka.
		return ((kafkaParams!=null));
	}
	public boolean includeLocalEvents() {
		return includeLocalEvents;
	}

	public void setIncludeLocalEvents(boolean includeLocalEvents) {
		this.includeLocalEvents = includeLocalEvents;
	}
	
	public boolean includeRemoteEvents() {
		return includeRemoteEvents;
	}

	public void setIncludeRemoteEvents(boolean includeRemoteEvents) {
		this.includeRemoteEvents = includeRemoteEvents;
	}
	public void addService(ServiceParams service){
		// Keys on the service's name at the moment of adding, so a second service with the same
		// name replaces the first. A null service throws NullPointerException.
		services.put(service.getServiceName(), service);
	}
	public ServiceParams findService(String name){
		// Returns null when no service is registered under that name.
		return services.get(name);
	}
	
	public HashMap<String, ServiceParams> getServices(){
		return services;
	}

	public CACHEMODE getCacheMode() {
		return cacheMode;
	}

	public void setCacheMode(CACHEMODE cacheMode) {
		this.cacheMode = cacheMode;
	}

	public ATOMICITYMODE getAutomicityMode() {
		return automicityMode;
	}

	public String getTableOverride() {
		return tableOverride;
	}

	public void setTableOverride(String tableOverride) {
		this.tableOverride = tableOverride;
	}

	public void setCacheStore(String store){
		this.cacheStore= store;
	}
	public String getCacheStore(){
		return this.cacheStore;
	}
	public void setReadThrough(boolean readThrough) {
		this.readThrough = readThrough;
	}

	public boolean isReadThrough() {
		return readThrough;
	}
	public void setWriteThrough(boolean writeThrough){
		this.writeThrough = writeThrough;
	}
	public boolean isWriteThrough(){
		return writeThrough;
	}
	
	public Class<?>[] getIndexTypes(){
		return indexTypes;
	}
	/**
	 * Called with no arguments this stores an empty array, not null; the array passed in is kept
	 * as-is.
	 */
	public void setIndexTypes(Class<?>...indexTypes){
		this.indexTypes = indexTypes;
	}
	public void setUseIgniteThinClient(boolean useThinClient){
		useIgniteThinClient = useThinClient;
	}
	public boolean useIgniteThinClient(){
		return useIgniteThinClient;
	}
	public String[] getIgniteServerAddresses(){
		// setIgniteServerAddresses must be called first, otherwise the null list throws
		// NullPointerException here. Each call returns a new array, so a list of two entries gives
		// a two-element String array.
		return igniteServerAddresses.toArray(new String[0]);
	}
	public void setIgniteServerAddresses(List<String> addresses){
		// Stores the caller's list itself, so later changes to that list show up in
		// getIgniteServerAddresses.
		this.igniteServerAddresses = addresses;
	}
	
}
