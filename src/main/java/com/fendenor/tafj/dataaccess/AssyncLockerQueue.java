/*
 * Queue contract for RunnableTask objects: put adds a task, take returns one.
 */
package com.fendenor.tafj.dataaccess;

public interface AssyncLockerQueue
{
    public abstract void put(RunnableTask rt);
    public abstract RunnableTask take();
}
