package com.fendenor.tafj.common.constants.keys;

/**
 * Application server transaction mode.
 * 
 * CONTAINER - Transaction controlled by the Application Server (Implicit transaction). 
 * 
 * BEAN - Transaction controlled by the Application (Explicit transaction). 
 *
 */
public enum AppserverTransactionMode {
    /**
     * Declaration order fixes the ordinal of each mode, so CONTAINER is 0 and BEAN is 1.
     */
    CONTAINER, BEAN
}
