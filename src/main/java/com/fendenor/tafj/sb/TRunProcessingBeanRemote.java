/*
 * Remote EJB view with the same operations as the local one: synchronous and Future-based runs
 * plus read-only access to timeout, command, JTA and request type.
 */
package com.fendenor.tafj.sb;

import java.util.concurrent.Future;

import javax.ejb.Remote;

@Remote
public interface TRunProcessingBeanRemote {
    
    TRunCallObject trun(TRunCallObject callObject);
    
    Future<TRunCallObject> trunAsync(TRunCallObject callObject);
    
    int getDefaultTimeout();
    
    String getAllowedCommand();
    
    boolean isJta();
    
    String getRequestType();
    
}
