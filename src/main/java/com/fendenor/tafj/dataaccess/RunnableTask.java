/*
 * Declares one execute operation, taking no arguments and returning nothing, for tasks to run.
 */
package com.fendenor.tafj.dataaccess;

public interface RunnableTask {
	public abstract void execute();
}
