package com.fendenor.tafj.jee.client.webservice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

/**
 * Adds HTTP basic authentication (user and password) to every request of a JAX-RS client; the
 * header value is also used for the websocket handshake.
 */
public class Authenticator implements ClientRequestFilter {

    private final String user;
    private final String password;

    public Authenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        // add keeps any Authorization header that is already present rather than replacing it.
        requestContext.getHeaders().add(HttpHeaders.AUTHORIZATION, getBasicAuthentication());
    }

    /**
     * @return "Basic " followed by user:password in base64
     */
    public String getBasicAuthentication() {
        // For example, user "u" and password "p" give "u:p", which is sent as "Basic dTpw".
        String token = user + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
    }
}
