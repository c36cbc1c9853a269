package com.fendenor.tafj.common.listener;

/**
 * Implementations may throw, and callers are expected to catch.
 */
public interface IBasicOutputListener {

    /**
     * Output is ready for send back to user interface.
     * This method is always wrapped in a try catch for exceptions, so a DebuggerException could be throw for Debugger.
     * 
     * @param value
     * @param isLabel
     * @throws Exception
     */
    public void outputReady(String value, boolean isLabel) throws Exception;

}
