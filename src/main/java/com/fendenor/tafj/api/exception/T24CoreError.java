/*
 * Unchecked error carrying a message and a numeric id, 0 when none is given, whose stack trace
 * leaves out frames from classes whose names start with the TAFJRuntimeImpl prefix.
 */
package com.fendenor.tafj.api.exception;

import java.util.ArrayList;
import java.util.List;

public class T24CoreError extends RuntimeException {

    private static final long serialVersionUID = 778763429115872713L;

    private final String message;
    private final int id;
    
    public T24CoreError(String message) {
        this(message, 0);
    }
    
    public T24CoreError(String message, int id) {
        super(message);
        this.message = message;
        this.id = id;
        
        StackTraceElement[] stackTraceElements = super.getStackTrace();
        // A trace of one frame or fewer is kept as it is; otherwise each frame is kept unless its
        // class name starts with that prefix.
        if (stackTraceElements.length > 1) {
        	List<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>();
        	for (StackTraceElement stackTraceElement : stackTraceElements) {
        		if(stackTraceElement.getClassName() == null || !stackTraceElement.getClassName().startsWith("com.fendenor.tafj.api.client.impl.TAFJRuntimeImpl"))
        			stackTrace.add(stackTraceElement);
            }
            super.setStackTrace(stackTrace.toArray(new StackTraceElement[0]));
        }
        
    }
    
    /**
     * Returns the message passed to the constructor.
     */
    public String getMessage() {
    	return message;
    }
    
    public int getId() {
    	return id;
    }
    
    
}
