/*
 * Stand-in for the TAFJServices web application of an application server (its SOAP services), which
 * is not served: InvokerService and OFSService at http://127.0.0.1:PORT/TAFJServices/services/NAME
 * (the JDK's HTTP server, SOAP read and written with Axiom). Each takes the SOAP request Invoke in the
 * namespace http://services.tafj.fendenor.com/xsd and hands it to the server beans found in the given
 * naming context: InvokerService (Subroutine, Param...) to CallAtProcessingBean, its answer being
 * the changed parameters as responses and the routine's error-handling value as returnCode (1 and the
 * bean's error when the call did not run); OFSService (Request) to OFSProcessingBean, its answer one
 * responses (returnCode 0). A bean that throws gives returnCode 1 and the exception's text.
 */
package com.fendenor.tafj.services;

import com.fendenor.tafj.sb.OFSCallObject;
import com.fendenor.tafj.sb.OFSProcessingBeanRemote;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;

public final class TAFJServices {

    private static final String NS = "http://services.tafj.fendenor.com/xsd";
    private static final String BEANS = "java:global/TAFJJEE_EJB/";

    private TAFJServices() {
    }

    /** Serves both services on 127.0.0.1:port (0: a free port, see getAddress()); beans: the container's context. */
    public static HttpServer start(int port, Context beans) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/TAFJServices/services/", exchange -> serve(exchange, beans));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Context beans) {
        try (HttpExchange ex = exchange) {
            SOAPEnvelope request = OMXMLBuilderFactory.createSOAPModelBuilder(ex.getRequestBody(), "UTF-8").getSOAPEnvelope();
            OMElement invoke = request.getBody().getFirstElement();
            String service = ex.getRequestURI().getPath().replaceFirst(".*/", "");
            String code;
            List<String> responses = new ArrayList<>();
            try {
                OFSProcessingBeanRemote bean;
                if (service.equals("InvokerService")) {
                    bean = (OFSProcessingBeanRemote) beans.lookup(BEANS + "CallAtProcessingBean!" + OFSProcessingBeanRemote.class.getName());
                    List<String> params = texts(invoke, "Param");
                    OFSCallObject call = new OFSCallObject();
                    call.setRoutineName(texts(invoke, "Subroutine").get(0));
                    call.setInParameters(params.toArray(new String[0]));
                    // the parameters, then the call's result and the error-handling value; the bean's error alone
                    String[] out = bean.processRequest(call).getOutParameters();
                    boolean ran = out.length >= params.size() + 2;
                    responses.addAll(Arrays.asList(out).subList(0, ran ? params.size() : out.length));
                    code = ran ? out[out.length - 1] : "1";
                } else if (service.equals("OFSService")) {
                    bean = (OFSProcessingBeanRemote) beans.lookup(BEANS + "OFSProcessingBean!" + OFSProcessingBeanRemote.class.getName());
                    responses.add(bean.processRequest(texts(invoke, "Request").get(0)));
                    code = "0";
                } else {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
            } catch (Exception e) {
                responses.add(String.valueOf(e.getMessage()));
                code = "1";
            }
            SOAPFactory factory = (SOAPFactory) request.getOMFactory();
            OMNamespace ns = factory.createOMNamespace(NS, "ns");
            OMElement answer = factory.createOMElement("InvokeResponse", ns);
            OMElement ret = factory.createOMElement("return", ns, answer);
            factory.createOMElement("returnCode", ns, ret).setText(code);
            for (String response : responses) {
                factory.createOMElement("responses", ns, ret).setText(response);
            }
            SOAPEnvelope envelope = factory.getDefaultEnvelope();
            envelope.getBody().addChild(answer);
            ex.getResponseHeaders().set("Content-Type", factory.getSOAPVersion().getMediaType() + "; charset=UTF-8");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                envelope.serialize(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static List<String> texts(OMElement parent, String name) {
        List<String> texts = new ArrayList<>();
        for (Iterator<OMElement> it = parent.getChildrenWithName(new QName(NS, name)); it.hasNext();) {
            texts.add(it.next().getText());
        }
        return texts;
    }
}
