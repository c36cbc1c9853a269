/*
 * Hands one websocket reply from the thread that receives it to the thread waiting for it, using a
 * latch with a count of one. prepare must run before each request, since it creates the latch that
 * responseReceived counts down and both getResponse methods await. Calling either of those before
 * any prepare throws NullPointerException.
 */
package com.fendenor.tafj.jee.client.websocket;

import com.fendenor.tafj.sb.APICallObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ResponseNotifier {

    APICallObject _response = null;

    CountDownLatch latch  = null;

    public void prepare() {
        this.latch = new CountDownLatch(1);
    }

    public void responseReceived(APICallObject response) {
        this._response = response;
        this.latch.countDown();
    }

    public APICallObject getResponse(long timeoutInMillis) {
        try {
            if (latch.await(timeoutInMillis, TimeUnit.MILLISECONDS)) {
                return _response;
            } else {
                // On timeout a new error object is returned rather than null.
                APICallObject timeoutResponse = new APICallObject();
                timeoutResponse.setErrorMessage("Websocket client timeout");
                return timeoutResponse;
            }
        }catch (InterruptedException e) {
            // When interrupted, it returns whatever _response holds, which may be null or an
            // earlier reply.
            return _response;
        }
    }
    
    public APICallObject getResponse() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            
        }
        return _response;
    }
    
    public void reset() {
        if (latch != null) {
            latch.countDown(); //Avoid a countdown latch that is being locked
        }
    }

}
