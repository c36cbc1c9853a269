/*
 * STAND-IN for the server end of the JAX-RS client (com.fendenor.tafj.jee.client.webservice.JAXRSClient):
 * the web application TAFJRestServices with its resources under http://HOST:PORT/TAFJRestServices/resources,
 * which no class of the project holds. POST ofs and callAt take an OFSCallObject as JSON and hand it
 * to OFSProcessingBean and CallAtProcessingBean (answering with the call object: ofsResponse,
 * outParameters); POST trun takes a TRunCallObject and hands it to TRunProcessingBean (answering
 * {"response": code, "output": [lines]}). Every request must carry the basic authentication of the
 * user and password the server was started with. Served by Jersey on Grizzly with JSON-B:
 * start(host, port, beans, user, password), beans being the naming context of the container that
 * runs the module TAFJJEE_EJB.
 */
package com.fendenor.tafj.ee.rest;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import com.fendenor.tafj.jee.client.webservice.Authenticator;
import com.fendenor.tafj.sb.OFSCallObject;
import com.fendenor.tafj.sb.OFSProcessingBeanLocal;
import com.fendenor.tafj.sb.TRunCallObject;
import com.fendenor.tafj.sb.TRunProcessingBeanLocal;

@Path("/")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class TAFJRestServices {

    private final Context beans;

    public TAFJRestServices(Context beans) {
        this.beans = beans;
    }

    public static HttpServer start(String host, int port, Context beans, String user, String password) {
        String authorization = new Authenticator(user, password).getBasicAuthentication();
        ContainerRequestFilter authentication = request -> {
            if (!authorization.equals(request.getHeaderString(HttpHeaders.AUTHORIZATION))) {
                request.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
            }
        };
        ResourceConfig application = new ResourceConfig().register(new TAFJRestServices(beans)).register(authentication);
        return GrizzlyHttpServerFactory.createHttpServer(URI.create("http://" + host + ":" + port + "/TAFJRestServices/resources/"), application);
    }

    @POST
    @Path("ofs")
    public OFSCallObject ofs(OFSCallObject call) throws NamingException {
        return bean("OFSProcessingBean", OFSProcessingBeanLocal.class).processRequest(call);
    }

    @POST
    @Path("callAt")
    public OFSCallObject callAt(OFSCallObject call) throws NamingException {
        return bean("CallAtProcessingBean", OFSProcessingBeanLocal.class).processRequest(call);
    }

    @POST
    @Path("trun")
    public Map<String, Object> trun(TRunCallObject call) throws NamingException {
        call = bean("TRunProcessingBean", TRunProcessingBeanLocal.class).trun(call);
        Map<String, Object> answer = new HashMap<>();
        answer.put("response", call.getResponse());
        answer.put("output", call.getOutputParameters());
        return answer;
    }

    private <T> T bean(String name, Class<T> view) throws NamingException {
        return view.cast(beans.lookup("java:global/TAFJJEE_EJB/" + name + "!" + view.getName()));
    }
}
