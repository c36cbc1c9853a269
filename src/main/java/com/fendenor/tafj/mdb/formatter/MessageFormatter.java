/*
 * Declares how a TMessage is encoded into a String and decoded back.
 */
package com.fendenor.tafj.mdb.formatter;

import com.fendenor.tafj.mdb.TMessage;

public interface MessageFormatter {
	
    public String encode(String outputProfile, TMessage tmessage, long sequenceNumber, long timeStamp);
    public void decode (TMessage tmessage);

}
