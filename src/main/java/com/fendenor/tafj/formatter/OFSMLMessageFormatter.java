/*
 * Converts incoming OFSML text to OFS for processing and wraps the OFS reply back into an OFSML
 * response, as a MessageFormatter. decode parses the message into an OfsmlRequest, keeps it on the
 * TMessage as its stored object, and replaces the message text with the request's OFS string.
 * encode casts that stored object back to OfsmlRequest to build the reply, so it relies on decode
 * having run on the same TMessage first. Each call creates its own OfsmlFormatter, and the class
 * keeps no per-message state.
 */
package com.fendenor.tafj.formatter;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.mdb.TMessage;
import com.fendenor.tafj.mdb.formatter.MessageFormatter;
import com.fendenor.tocf.ofsml.OfsmlException;
import com.fendenor.tocf.ofsml.OfsmlFormatter;
import com.fendenor.tocf.ofsml.OfsmlRequest;

import java.io.UnsupportedEncodingException;

public class OFSMLMessageFormatter implements MessageFormatter {
    private static final Logger logger = LoggerFactory.getLogger(OFSMLMessageFormatter.class.getName());
    /**
     * Passed as the second argument of createOFSMLRequest on every decode; it is a compile-time
     * constant, so changing it needs a rebuild.
     */
    private static final boolean OFSML_VALIDATION = false;

    @Override
    public void decode(TMessage message) {
        try {
            if (DefaultLogger.isDebugEnabled()) {
                DefaultLogger.debug("OFSMLMessageFormatter.decoding ...");
            }

            String ofsString = message.getMessage();

            OfsmlRequest ofsmlRequest = new OfsmlFormatter()
                    .createOFSMLRequest(ofsString, OFSML_VALIDATION); //throws OfsmlException
            // A request can parse without an OfsmlException and still be flagged invalid; its
            // error code and text are thrown here and then caught and logged by the generic
            // handler below.
            if (!ofsmlRequest.isValid()) {
                throw new Exception("Error while decoding message: " + ofsmlRequest.getErrorCode() +  " " + ofsmlRequest.getErrorMessage());
            }
            // The stored OfsmlRequest is what encode later casts back to build the reply, while
            // the message text becomes its OFS string for the processing that follows.
            message.setStoredObject(ofsmlRequest);
            message.setMessage(ofsmlRequest.toOfsString());
            if (DefaultLogger.isDebugEnabled()) {
                DefaultLogger.debug("OFSMLMessageFormatter.decoding done.");
            }
        } catch (OfsmlException e) {
            logger.error("Error while decoding message, message not processed", e);
            throw new RuntimeException("Error while decoding message, message not processed");
        } catch (Exception e) {
            logger.error("Error while decoding message, message not processed", e);
            throw new RuntimeException("Error while decoding message, message not processed");
        }
    }
    
    @Override
    public String encode(String responseMsg, TMessage message, long processTime, long appPK) {
        try {
            if (DefaultLogger.isDebugEnabled()) {
                DefaultLogger.debug("OFSMLMessageFormatter.encode : " + responseMsg);
            }
            
            // The reply text is turned into UTF-8 bytes and paired with the OfsmlRequest that
            // decode stored on this message.
            String response = new OfsmlFormatter()
                    .createOfsResponse(responseMsg.getBytes("UTF-8"), (OfsmlRequest)message.getStoredObject(), "UTF-8")
                    .saveString();
            if (DefaultLogger.isDebugEnabled()) {
                DefaultLogger.debug("OFSMLMessageFormatter.encode(return) : " + response);
            }
            // Must come after the response is built, since createOfsResponse needs the
            // OfsmlRequest; afterwards the stored object is a String, so a second encode on the
            // same TMessage fails the cast with an uncaught ClassCastException.
            if (message.getStoredObject() != null) {
                message.setStoredObject(((OfsmlRequest)message.getStoredObject()).toOfsString());
            }
            return  response;
        } catch (UnsupportedEncodingException e) {
            logger.error("Error while encoding message, message encoding failed", e);
        } catch (OfsmlException e) {
            logger.error("Error while encoding message, message encoding failed", e);
        }
        // Reached only when encoding fails: the plain responseMsg is returned instead of an OFSML
        // response.
        return responseMsg;
    }
}
