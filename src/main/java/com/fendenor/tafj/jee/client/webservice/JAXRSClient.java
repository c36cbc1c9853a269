package com.fendenor.tafj.jee.client.webservice;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.jee.client.WebServiceClient;
import com.fendenor.tafj.sb.OFSCallObject;
import com.fendenor.tafj.sb.TRunCallObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class JAXRSClient implements WebServiceClient {

    /**
     * Shared across all instances; each call logs the raw response at info level.
     */
    protected static Logger logger = LoggerFactory.getLogger("EJB");

    protected String               transport  = "http";
    protected String               hostname;
    protected String               port;
    protected String               webContext = "TAFJRestServices";
    protected String               user;
    protected String               password;
    protected String               uri;

    @Override
    public void setHostname(String hostname) {
        // A null argument leaves the current value in place, and the same rule holds for every
        // setter below, so a setting can't be cleared back to null.
        if (hostname != null && !hostname.equals(this.hostname)) {
            this.hostname = hostname;
            return;
        }
    }

    @Override
    public void setPort(String port) {
        if (port != null && !port.equals(this.port)) {
            this.port = port;
            return;
        }
    }

    @Override
    public void setTransport(String transport) {
        if (transport != null && !transport.equals(this.transport)) {
            this.transport = transport;
            return;
        }
    }

    @Override
    public void setWebcontext(String webContext) {
        if (webContext != null && !webContext.equals(this.webContext)) {
            this.webContext = webContext;
            return;
        }
    }

    @Override
    public void setUser(String user) {
        if (user != null && !user.equals(this.user)) {
            this.user = user;
            return;
        }
    }

    @Override
    public void setPassword(String password) {
        if (password != null && !password.equals(this.password)) {
            this.password = password;
            return;
        }
    }

    @Override
    public String processOFS(String ofs) {
        OFSCallObject request = new OFSCallObject();
        request.setOfsRequest(ofs);
        // Wraps the string in an OFSCallObject and returns only the response text that the
        // overload below sets.
        return processOFS(request).getOfsResponse();
    }

    @Override
    public OFSCallObject processOFS(OFSCallObject ofsCallObject) {
        Client rest = ClientBuilder.newClient();
        rest = rest.register(new Authenticator(user, password));
        WebTarget ofsResource = rest.target(transport + "://" + hostname + ":" + port + "/" + webContext + "/resources");
        ofsResource = ofsResource.path("ofs");
        MediaType media = MediaType.valueOf("application/json");
        Response response = ofsResource.request().post(Entity.entity(ofsCallObject, media));
        logger.info("JAXRS client ofs response: {}", response.toString());
        String responseMessage = null;

        // Only status 200 is parsed; any other status stores the Response's toString text as the
        // OFS response.
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            String answer = response.readEntity(String.class);
            // The ofsResponse value may come back as an object wrapping a string field or as a
            // plain value; {"ofsResponse":{"string":"OK"}} and {"ofsResponse":"OK"} both give OK.
            Object ofsResponse = new JSONObject(answer).get("ofsResponse");
            if (ofsResponse instanceof JSONObject) {
                responseMessage = ((JSONObject) ofsResponse).getString("string");
            } else {
                responseMessage = ofsResponse.toString();
            }
        } else {
            responseMessage = response.toString();
        }
        ofsCallObject.setOfsResponse(responseMessage);
        // Closed only after the body has been read, since readEntity needs the response still
        // open.
        response.close();
        rest.close();
        return ofsCallObject;
    }

    @Override
    public String[] callAt(String routineName, String[] inParameters) {
        OFSCallObject callAtRequest = new OFSCallObject();
        callAtRequest.setRoutineName(routineName);
        callAtRequest.setInParameters(inParameters);
        // Returns only the out parameters; on failure the overload below yields a one-element
        // array rather than throwing.
        return callAt(callAtRequest).getOutParameters();
    }

    @Override
    public OFSCallObject callAt(OFSCallObject ofsCallObject) {
        Client rest = ClientBuilder.newClient();
        rest = rest.register(new Authenticator(user, password));
        WebTarget callAtResource = rest.target(transport + "://" + hostname + ":" + port + "/" + webContext + "/resources");
        callAtResource = callAtResource.path("callAt");
        MediaType media = MediaType.valueOf("application/json");
        Response response = callAtResource.request().post(Entity.entity(ofsCallObject, media));
        logger.info("JAXRS client callAt response: {}", response.toString());
        String[] responseArray = null;
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            String answer = response.readEntity(String.class);
            JSONObject object = new JSONObject(answer);
            // optJSONArray returns null when the key is missing, so the "No outParameters" branch
            // runs in that case.
            JSONArray array = object.optJSONArray("outParameters");
            if (array != null) {
                // The result has the same length as the server array, e.g. [{"string":"A"},7]
                // becomes {"A","7"}.
                responseArray = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    Object o = array.get(i);
                    if (o instanceof JSONObject) {
                        String ofsResponse = ((JSONObject) o).getString("string");
                        responseArray[i] = ofsResponse;
                    } else {
                        responseArray[i] = o.toString();
                    }
                }
            } else {
                responseArray = new String[] { "No outParameters" };
            }
        } else {
            // A failed status yields a one-element array holding the response description instead
            // of an exception.
            responseArray = new String[] { response.toString() };
        }
        ofsCallObject.setOutParameters(responseArray);
        response.close();
        rest.close();
        return ofsCallObject;
    }

    /**
     * Encode OFS string to standard format for URL
     * 
     * @param ofs
     * @return Encoded message
     */
    private String encode(String ofs) {
        try {
            return URLEncoder.encode(ofs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("Error while encoding ofs request", e);
            return ofs;
        }
    }

    @Override
    public void close() {
        // Nothing to close; client is not connected.
    }

    @Override
    public Object[] callAt(String routineName, Object[] inParameters) {
        // Nulls become empty strings and other values their toString, so {5, null} is sent as
        // {"5", ""}; a null array throws NullPointerException.
        String[] inParameterString = new String[inParameters.length];
        for (int i = 0; i < inParameters.length; i++) {
            inParameterString[i] = inParameters[i] != null ? inParameters[i].toString() : "";
        }
        return callAt(routineName, inParameterString);
    }

    @Override
    public void setTimeout(long milliseconds) {
        // REST client does not support a timeout
    }
    
    @Override
    public TRunCallObject trun(TRunCallObject request) {
        Client rest = ClientBuilder.newClient();
        rest = rest.register(new Authenticator(user, password));
        WebTarget trunResource = rest.target(transport + "://" + hostname + ":" + port + "/" + webContext + "/resources");
        trunResource = trunResource.path("trun");
        MediaType media = MediaType.valueOf("application/json");
        Response response = trunResource.request().post(Entity.entity(request, media));
        logger.info("JAXRS client trun response: {}", response.toString());
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            String answer = response.readEntity(String.class);
            JSONObject object = new JSONObject(answer);
            // The reply must hold an integer response field; org.json's get throws JSONException
            // when the key is missing, and a non-integer value fails the cast.
            request.setResponse((Integer) object.get("response") );
            JSONArray array = object.optJSONArray("output");
            // When output is absent, the request's output parameters are left as they were.
            if (array != null) {
                List<String> output = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Object o = array.get(i);
                    output.add(o.toString());
                }
                request.setOutputParameters(output);
            } 
        } else {
            // A failed status is reported as response code 1, with the response description as the
            // only output line.
            request.setResponse(1);
            List<String> output = new ArrayList<>();
            output.add(response.toString());
            request.setOutputParameters(output);
        }
        response.close();
        rest.close();
        return request;
    }

}
