/*
 * Fixed-capacity blocking FIFO queue; capacity is set once at construction and never grows.
 */
package com.fendenor.tafj.common;

import java.util.concurrent.ArrayBlockingQueue;

public class TAFJArrayBlockingQueue<T> extends ArrayBlockingQueue<T> {

    private static final long serialVersionUID = 8662644760067658473L;

    public TAFJArrayBlockingQueue(int capacity) {
        super(capacity);
    }
}
