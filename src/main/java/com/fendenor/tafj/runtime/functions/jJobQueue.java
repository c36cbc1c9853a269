package com.fendenor.tafj.runtime.functions;

import com.fendenor.tafj.common.Constants;

import java.io.Serializable;

/**
 * The jJobQueue is a handle to the queue.
 *
 */
public class jJobQueue implements Constants, Serializable {

	 private static final long serialVersionUID = 3461912296132039959L;

	private int index = 0;
	private String queueName;
	private String dataName;
	private String logName;

	private boolean isActivationFile = false;
	
	/**
	 * Init the queue
	 * @param index 
	 * @param queueName name of queue
	 */
	public void init(int index, String queueName) {
		this.index = index;
		// Both table names come from index only, so two queues with the same index share tables
		// even if their names differ.
		this.dataName = "F_QUEUE_DATA_" + index;
		this.logName = "F_QUEUE_LOG_" + index;
		// Only a non-empty explicit name marks the queue as an activation file. A null or empty
		// name falls back to a generated name, for example index 3 gives TAFJ_QUEUE_3, and the
		// flag stays false.
		if(queueName != null && queueName.length() >= 1) {
			this.queueName = queueName;
			setActivationFile(true);
		}
		else {
			this.queueName = "TAFJ_QUEUE_" + index;
		}	
	}

	/**
	 * 
	 * @return name of queue
	 */
	public String getQueueName() {
		return this.queueName;
	}
	
	/**
	 * 
	 * @return name of table
	 */
	public String getTableDataName() {
		return this.dataName;
	}
	
	/**
	 * 
	 * @return name of log
	 */
	public String getTableLogName() {
		return this.logName;
	}

	/**
	 * 
	 * @return index
	 */
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Display infos about queueDescriptor
	 * @param lines
	 */
	public void dumpVar(StringBuilder lines) {
        lines.append("_index: " + this.index).append("\n");
        lines.append("_queueName : " + this.queueName).append("\n");
        lines.append("_dataName : " + this.dataName).append("\n");
        lines.append("_logName : " + this.logName).append("\n");
    }

	/**
	 * @return the isActivationFile
	 */
	public boolean isActivationFile() {
		return isActivationFile;
	}

	/**
	 * @param isActivationFile the isActivationFile boolean for the jJobQueue
	 */
	public void setActivationFile(boolean isActivationFile) {
		this.isActivationFile = isActivationFile;
	}

	}
