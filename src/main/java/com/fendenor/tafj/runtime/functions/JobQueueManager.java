package com.fendenor.tafj.runtime.functions;

/**
 * This interface defines the methods that need to be implemented by the JobQueueManagers.
 * 
 */
public interface JobQueueManager {

	/**
	 * Creates queue of a given name
	 * @param queueName
	 * @return 
	 */
	public abstract jJobQueue QueueCreate(String queueName);

	/**
	 * Open a queue
	 * @param queueName
	 * @return 
	 */
	public abstract jJobQueue OpenQueue(String queueName);
	
	/**
	 * Close a queue
	 * @param queueDescriptor
	 * @return 
	 */
	public abstract boolean close(jJobQueue queueDescriptor);

	/**
	 * Reset a queue
	 * @param queueDescriptor
	 * @return
	 */
	public abstract String reset(jJobQueue queueDescriptor);

	/**
	 * Push a contract Id to the queue; if sync, also remove it from the log queue
	 * @param queueDescriptor
	 * @param id
	 * @param sync
	 * @return
	 */
	public abstract String push(jJobQueue queueDescriptor, String id, boolean sync);

	/**
	 * Pull a contract Id
	 * @param queueDescriptor 
	 * @return a row of queue
	 */
	public abstract String pull(jJobQueue queueDescriptor);

	/**
	 * Check queue status
	 * @param descriptor
	 * @return
	 */
	public abstract String getStatusQueue(jJobQueue descriptor);

	/**
	 * Set Queue Manager status record (used to monitor queue behaviour)
	 * @param queueDescriptor 
	 * @param runnerId
	 * @return
	 */
	public abstract String setStatusQueueManager(jJobQueue queueDescriptor, String runnerId);

	/**
	 * Set Queue Manager status record (used to monitor queue behaviour)
	 * @param queueDescriptor 
	 * @param runnerId
	 * @param status
	 * @return
	 */
	public abstract String setStatusRecord(jJobQueue queueDescriptor, String runnerId, String status);

	/**
	 * Get Queue name associated with a queue descriptor
	 * @param queueDescriptor
	 * @return
	 */
	public abstract String getQueueName(jJobQueue queueDescriptor);

	/**
	 * Get count of elements in queue
	 * @param queueDescriptor 
	 * @return number of element in queue
	 */
	public abstract long getCount(jJobQueue queueDescriptor);

	/**
	 * Return question if queue is empty
	 * @param queueDescriptor 
	 * @return true if queue is empty
	 */
	public abstract boolean isEmpty(jJobQueue queueDescriptor);

	/**
	 * Releases all JMS and monitoring resources held by the manager. Managers without JMS may do
	 * nothing here.
	 */
	public abstract void closeJMSQueues();
	
}
