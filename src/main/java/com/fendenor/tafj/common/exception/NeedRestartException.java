package com.fendenor.tafj.common.exception;

/**
 * Signals that a restart is needed.
 */
public class NeedRestartException extends RuntimeException {
    

}
