/*
 * Remote EJB view offering message, plain-string and call-object processing, plus session
 * initialisation returned as a Future.
 */
package com.fendenor.tafj.sb;

import com.fendenor.tafj.mdb.TMessage;

import java.util.concurrent.Future;

import javax.ejb.Remote;

@Remote
public interface OFSProcessingBeanRemote {
    
    TMessage processMessage(TMessage messageRequest);
    
    String processRequest(String ofsMessage);
    
    OFSCallObject processRequest(OFSCallObject callObject);
    
    Future<String> initSession();
}
