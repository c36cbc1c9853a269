package com.fendenor.tafj.jee.client;

import com.fendenor.tafj.sb.OFSCallObject;
import com.fendenor.tafj.sb.TRunCallObject;

/**
 * 
 * The TAFJJEEClient interface is the root interface of all client interface extensions :
 * <UL>
 *   <LI>EJBClient (remote EJB client)</LI>
 *   <LI>WebServiceClient (remote Webservice client : jax-rs Rest webservice)</LI>
 *   <LI>WebSocketClient (remote Websocket client)</LI>
 * </UL>
 * this interface is dedicated to provide communication contract with runtime component of TAFJ ; whereas deployment contracts are set in setters.
 * <BR/>
 * 
 *
 */
public interface TAFJJEEClient {

    void setTransport(String transport);

    void setHostname(String hostname);

    void setPort(String port);

    void setWebcontext(String webcontext);

    void setUser(String user);

    void setPassword(String password);

    /**
     * Parameters are sent as strings; the returned array holds the routine's answer split into
     * fields.
     */
    String[] callAt(String routineName, String[] parameterValues);

    Object[] callAt(String routineName, Object[] parameterValues);

    OFSCallObject callAt(OFSCallObject call);

    /**
     * Takes a raw OFS message and returns the raw reply.
     */
    String processOFS(String ofsHeader);

    OFSCallObject processOFS(OFSCallObject call);

    /**
     * Releases the client; some implementations do not support it.
     */
    void close();

    void setTimeout(long timeout);

    /**
     * Runs a TRun command remotely and returns its outcome.
     */
    TRunCallObject trun(TRunCallObject call);
}
