package com.fendenor.tafj.sb;

import com.fendenor.tafj.mdb.TMessage;

import java.util.concurrent.Future;

import javax.ejb.Local;

/**
 * In-container view of the OFS processing bean; the remote interface declares the same operations.
 */
@Local
public interface OFSProcessingBeanLocal {
    
    /**
     * @param messageRequest {@link TMessage} containing the request
     * @return {@link TMessage} containing the response
     */
    TMessage processMessage(TMessage messageRequest);
    
    /**
     * Takes a raw OFS request string and returns the response as a string.
     */
    String processRequest(String message);
    
    OFSCallObject processRequest(OFSCallObject callObject);
    
    Future<String> initSession();
}
