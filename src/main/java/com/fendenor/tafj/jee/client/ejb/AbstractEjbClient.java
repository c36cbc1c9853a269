/*
 * Shared base for the EJB clients. Each public call method runs setUpContext(), fetches a remote
 * bean through ejbLookup() under a name the subclass supplies, invokes it, and logs the elapsed
 * time at debug level. The String and OFSCallObject calls report failure by returning null. trun()
 * instead reports failure through response 1 in the object it returns. Bean proxies are cached by
 * JNDI name in a concurrent map, which the host, port, user and password setters empty whenever a
 * value actually changes. Subclasses supply the initial context and the bean names.
 */
package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.sb.OFSCallObject;
import com.fendenor.tafj.sb.OFSProcessingBeanRemote;
import com.fendenor.tafj.sb.TRunCallObject;
import com.fendenor.tafj.sb.TRunProcessingBeanRemote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;

public abstract class AbstractEjbClient implements TAFJJEEClient {

    protected static Logger logger = LoggerFactory.getLogger("EJB");

    protected String hostname;
    protected String port;
    protected String user;
    protected String password;
    protected int mode = -1;

    /**
     * Created by the subclass's setUpContext() on first use, and read by ejbLookup() for every
     * cache miss.
     */
    protected Context initialContext;

    /** Cache for bean proxy */
    protected Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    /**
     * Abstract method to initialize initial context : a context by container implementation
     */
    public abstract void setUpContext() throws NamingException;

    public abstract String getOFSBeanName();

    public abstract String getCALLATBeanName();

    public abstract String getTRunBeanName();

    @Override
    public void setHostname(String hostname) {
        // Only a non-null value that differs from the current one is stored, so null leaves the
        // old host in place. Clearing the cache makes the next ejbLookup() fetch proxies again
        // rather than reuse ones obtained under the previous settings.
        if (hostname != null && !hostname.equals(this.hostname)) {
            this.hostname = hostname;
            cache.clear();
        }
    }

    @Override
    public void setPort(String port) {
        // Same rule as the host name: a null or unchanged port keeps the field and the cached
        // proxies.
        if (port != null && !port.equals(this.port)) {
            this.port = port;
            cache.clear();
        }
    }

    @Override
    public void setUser(String user) {
        // A new non-null user empties the cache, like the host and port setters.
        if (user != null && !user.equals(this.user)) {
            this.user = user;
            cache.clear();
        }
    }

    @Override
    public void setPassword(String password) {
        // Changing the password also empties the cache, so proxies are looked up again on the next
        // call.
        if (password != null && !password.equals(this.password)) {
            this.password = password;
            cache.clear();
        }
    }

    /** Calls a transaction routine. */
    @Override
    public String[] callAt(String routineName, String[] parameterValues) {
        // Stays null when routineName is null. Once a call is attempted it becomes an empty array,
        // and it is set back to null if anything throws.
        String result[] = null;

        if (routineName != null) {
            long t1 = System.currentTimeMillis();
            // This empty array is what the caller gets if the bean is missing or returns null.
            result = new String[0];
            // The request is the routine name, then, when parameters are given, sFM, the parameter
            // count, and each value preceded by sGS. For routine R with values a and b this gives
            // R, sFM, 2, sGS, a, sGS, b.
            StringBuilder ofsHeader = new StringBuilder();
            ofsHeader.append(routineName);
            if (parameterValues != null) {
                ofsHeader.append(ConstantsBasic.sFM).append(parameterValues.length);
                for (String paramValue : parameterValues) {
                    ofsHeader.append(ConstantsBasic.sGS).append(paramValue);
                }
            }

            try {
                String returned = null;
                // The context must exist before the lookup; subclasses build it only on the first
                // call.
                setUpContext();
                OFSProcessingBeanRemote processingBean = (OFSProcessingBeanRemote) ejbLookup(getCALLATBeanName());
                if (processingBean != null) {
                    returned = processingBean.processRequest(ofsHeader.toString());
                }

                if (returned != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Routine " + routineName + " invocation return:" + returned);
                    }
                    // The reply is split on sGS into one element per value. String.split treats
                    // the separator as a regular expression and drops trailing empty strings.
                    result = returned.split(ConstantsBasic.sGS);
                }

                long t2 = System.currentTimeMillis();
                long delta = t2 - t1;
                if (logger.isDebugEnabled()) {
                    logger.debug(routineName + " invocation done  in " + delta + " ms.");
                }

            } catch (Exception exception) {
                // Any exception, whether from naming, the cast or the remote call, is logged and
                // becomes a null result instead of propagating.
                logger.error(exception.getMessage(), exception);
                result = null;
            }

        }

        return result;
    }

    /** Calls a transaction routine. */
    @Override
    public OFSCallObject callAt(OFSCallObject callObject) {
        OFSCallObject callObjectResult = null;
        if (callObject != null) {
            // A null call object or routine name returns null without contacting the server.
            if (callObject.getRoutineName() != null) {
                long t1 = System.currentTimeMillis();

                try {
                    setUpContext();
                    // Uses the CALLAT bean name, the same bean as the String variant, but passes
                    // the call object whole.
                    OFSProcessingBeanRemote processingBean = (OFSProcessingBeanRemote) ejbLookup(getCALLATBeanName());
                    if (processingBean != null) {
                        callObjectResult = processingBean.processRequest(callObject);
                    }

                    long t2 = System.currentTimeMillis();
                    long delta = t2 - t1;
                    if (logger.isDebugEnabled()) {
                        logger.debug(callObject.getRoutineName() + " invocation done  in " + delta + " ms.");
                    }

                } catch (Exception exception) {
                    // On failure callObjectResult stays null, which is what the caller receives.
                    logger.error(exception.getMessage(), exception);

                }
            }
        }
        return callObjectResult;

    }

    @Override
    public Object[] callAt(String routineName, Object[] parameterValues) {
        // Each argument is converted with toString(), with null becoming the empty string, and the
        // String variant then builds and sends the request. For example, 5 and null become "5" and
        // "".
        String[] params = new String[parameterValues.length];
        // @formatter:off
        for (int i = 0; i < parameterValues.length; i++) {
            params[i] = parameterValues[i] != null ? parameterValues[i].toString() : "";
        }
        // @formatter:on
        return callAt(routineName, params);
    }

    /** Processes OFS request message to application components. */
    @Override
    public String processOFS(String ofsMessage) {
        String result = null;
        // A null message returns null without setting up the context.
        if (ofsMessage != null) {
            try {
                long t1 = System.currentTimeMillis();
                setUpContext();
                // OFS messages go to the OFS bean, not the CALLAT bean used by callAt().
                OFSProcessingBeanRemote processingBean = (OFSProcessingBeanRemote) ejbLookup(getOFSBeanName());
                if (processingBean != null) {
                    result = processingBean.processRequest(ofsMessage);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Request " + ofsMessage + " invocation return:" + result);
                    }
                }
                long t2 = System.currentTimeMillis();
                long delta = t2 - t1;
                if (logger.isDebugEnabled()) {
                    logger.debug("OFS request done  in " + delta + " ms.");
                }
            } catch (Exception exception) {
                logger.error(exception.getMessage(), exception);
                result = null;
            }
        }
        return result;
    }

    /** Processes OFS request message to application components. */
    @Override
    public OFSCallObject processOFS(OFSCallObject callObject) {
        OFSCallObject callObjectResult = null;
        if (callObject != null) {
            // The call object must carry a non-null OFS request, otherwise null is returned.
            if (callObject.getOfsRequest() != null) {

                try {
                    long t1 = System.currentTimeMillis();
                    setUpContext();
                    OFSProcessingBeanRemote processingBean = (OFSProcessingBeanRemote) ejbLookup(getOFSBeanName());
                    if (processingBean != null) {
                        callObjectResult = processingBean.processRequest(callObject);
                    }
                    long t2 = System.currentTimeMillis();
                    long delta = t2 - t1;
                    if (logger.isDebugEnabled()) {
                        logger.debug("OFS request done  in " + delta + " ms.");
                    }
                } catch (Exception exception) {
                    logger.error(exception.getMessage(), exception);

                }
            }
        }
        return callObjectResult;
    }

    /**
     * Sends the given TRun command to the TRun processing bean and returns its result. On failure or invalid input the
     * returned object carries response 1 and an error description in its output parameters.
     */
    @Override
    public TRunCallObject trun(TRunCallObject callObject) {
        // Created up front so the invalid-input and failure paths have an object to fill with
        // response 1 and messages. On success it is replaced by the bean's own result.
        TRunCallObject result = new TRunCallObject();

        if (callObject != null) {
            if (callObject.getCommand() != null) {

                try {
                    long t1 = System.currentTimeMillis();
                    setUpContext();
                    TRunProcessingBeanRemote processingBean = (TRunProcessingBeanRemote) ejbLookup(getTRunBeanName());
                    if (processingBean != null) {
                        result = processingBean.trun(callObject);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Request " + callObject.getCommand() + " invocation return:" + result.getResponse());
                        }
                    }
                    long t2 = System.currentTimeMillis();
                    long delta = t2 - t1;
                    if (logger.isDebugEnabled()) {
                        logger.debug("trun request done  in " + delta + " ms.");
                    }
                } catch (Exception exception) {
                    logger.error(exception.getMessage(), exception);
                    // The error result carries two output entries: a fixed label, then the
                    // exception message.
                    result.setResponse(1);
                    List<String> outputParameters = new ArrayList<String>();
                    outputParameters.add("trun execution exception");
                    outputParameters.add(exception.getMessage());
                    result.setOutputParameters(outputParameters);

                }
            } else {
                // A null command gets the same single-entry error output as a null call object.
                result.setResponse(1);
                List<String> outputParameters = new ArrayList<String>();
                outputParameters.add("trun execution exception invalid parameter");
                result.setOutputParameters(outputParameters);
            }
        } else {
            result.setResponse(1);
            List<String> outputParameters = new ArrayList<String>();
            outputParameters.add("trun execution exception invalid parameter");
            result.setOutputParameters(outputParameters);
        }
        return result;
    }

    public Object ejbLookup(String jndiName) throws NamingException {

        // A cache hit returns the stored proxy without using the context. On a miss the proxy is
        // looked up and then stored, so a lookup that throws stores nothing.
        Object o = cache.get(jndiName);
        if (o == null) {
            o = initialContext.lookup(jndiName);
            cache.put(jndiName, o);
        }
        return o;
    }

    @Override
    public void setTransport(String transport) {
        // Transport, web context and close are not supported by these EJB clients and throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWebcontext(String webcontext) {
        throw new UnsupportedOperationException();
    }

    /**
     * The timeout is accepted and ignored.
     */
    @Override
    public void setTimeout(long timeout) {
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException();
    }

}
