package com.fendenor.tafj.runtime.functions;

import com.fendenor.tafj.mdb.TMessage;
import com.fendenor.tafj.mdb.formatter.MessageFormatter;

/**
 * A message format for the FORMATTER* test: requests come as &lt;request&gt;TEXT&lt;/request&gt;
 * and responses go out as &lt;response to="TEXT"&gt;RESPONSE&lt;/response&gt;.
 */
public class TaggedMessageFormatter implements MessageFormatter {

    @Override
    public void decode(TMessage tmessage) {
        String m = tmessage.getMessage();
        // Text between the first '>' and the last '<': "<request>ENQ ACCOUNT</request>" gives "ENQ
        // ACCOUNT"; with no '<' substring throws.
        tmessage.setStoredObject(m.substring(m.indexOf('>') + 1, m.lastIndexOf('<')));
        tmessage.setMessage((String) tmessage.getStoredObject());
    }

    @Override
    public String encode(String outputProfile, TMessage tmessage, long sequenceNumber, long timeStamp) {
        // The stored object is the request text decode kept, so decode must come first.
        return "<response to=\"" + tmessage.getStoredObject() + "\">" + outputProfile + "</response>";
    }
}
