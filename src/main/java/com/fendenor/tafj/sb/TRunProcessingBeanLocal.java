/*
 * Local EJB view for running a TRunCallObject synchronously or as a Future, and for reading the
 * timeout, command, JTA and request-type settings.
 */
package com.fendenor.tafj.sb;

import java.util.concurrent.Future;

import javax.ejb.Local;

@Local
public interface TRunProcessingBeanLocal {
    
    TRunCallObject trun(TRunCallObject callObject);
    
    Future<TRunCallObject> trunAsync(TRunCallObject callObject);
    
    int getDefaultTimeout();
    
    String getAllowedCommand();
    
    boolean isJta();
    
    String getRequestType();
    
}
