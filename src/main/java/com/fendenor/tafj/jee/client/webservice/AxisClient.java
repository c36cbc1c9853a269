/*
 * Calls remote routines and OFS requests over SOAP with Axis2, each through its own service
 * endpoint under the same transport, host, port and web context. callAt and processOFS each lazily
 * create and cache one ServiceClient, build an Invoke element in the namespace below, send it, and
 * read the returnCode and responses children of the reply's return element. Any exception is
 * logged and handed back as the result text instead of being thrown. A setter that changes a
 * connection value drops both cached clients, so the next call rebuilds them with the new
 * settings.
 */
package com.fendenor.tafj.jee.client.webservice;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.jee.client.WebServiceClient;

import java.util.Arrays;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.kernel.http.HTTPConstants;
import org.apache.axis2.transport.http.impl.httpclient4.HttpTransportPropertiesImpl;

@Deprecated
public class AxisClient implements WebServiceClient {

	protected static Logger logger = LoggerFactory.getLogger("EJB");

	/**
	 * Defaults used in the endpoint address until a setter replaces them; hostname and port have
	 * no default.
	 */
	protected String transport = "http";
	protected String hostname;
	protected String port;
	protected String webContext = "TAFJServices";
	protected String user;
	protected String password;

	private final String NAMESPACE_URI = "http://services.tafj.fendenor.com/xsd";
	/**
	 * Qualified names for the return element and its returnCode and responses children in replies.
	 */
	private final QName qnReturn = new QName(NAMESPACE_URI, "return");
	private final QName qnResponses = new QName(NAMESPACE_URI, "responses");
	private final QName qnReturnCode = new QName(NAMESPACE_URI, "returnCode");

	/**
	 * Created on first use and reused across calls until cleanupServiceClient discards them.
	 */
	ServiceClient subroutineSender = null;
	ServiceClient ofsSender = null;

	/**
	 * Only subclasses or classes in this package can create an instance.
	 */
	protected AxisClient() {
	}

	@Override
	public String[] callAt(String routineName, String[] parameters) {
		// One slot per input parameter, and one more for each further returned response; slots
		// with no matching returned response stay null.
		String[] responses = new String[parameters == null ? 0 : parameters.length];
		try {
			if (subroutineSender == null) {
				// With transport http and the default web context, the address ends in
				// /TAFJServices/services/InvokerService after the host and port.
				EndpointReference epr = new EndpointReference(transport + "://" + hostname + ":" + port + "/" + webContext + "/services/InvokerService");
				subroutineSender = getServiceClient(epr);
			}
			long startTime = System.currentTimeMillis();
			OMFactory fac = OMAbstractFactory.getOMFactory();
			OMNamespace omNs = fac.createOMNamespace(NAMESPACE_URI, "ns");
			// The request is an Invoke element holding a Subroutine element with the routine name,
			// followed by one Param element per parameter in order.
			OMElement subroutine = fac.createOMElement("Invoke", omNs);

			OMElement request = fac.createOMElement("Subroutine", omNs);
			request.addChild(fac.createOMText(request, routineName));
			subroutine.addChild(request);
			for (String param : parameters == null ? new String[0] : parameters) {
				request = fac.createOMElement("Param", omNs);
				request.addChild(fac.createOMText(request, param));
				subroutine.addChild(request);
			}

			OMElement ret = subroutineSender.sendReceive(subroutine).getFirstChildWithName(qnReturn);
			// When the reply has no return element, every slot stays null.
			if (ret != null) {

				if (logger.isDebugEnabled()) {
					logger.debug("Routine " + routineName + " invocation return:" + ret);
				}

				OMElement retCode = ret.getFirstChildWithName(qnReturnCode);
				// A return code other than "0" is only logged; the responses are still read.
				if (!String.valueOf(0).equals(retCode.getText())) {
					logger.warn("Unexpected return code for routine:" + routineName + " return code:" + retCode.getText());
				}

				Iterator<OMElement> responseIt = ret.getChildrenWithName(qnResponses);
				// A reply with more responses elements than there are parameters gets a slot for
				// each.
				for (int i = 0; responseIt.hasNext(); i++) {
					if (i == responses.length) {
						responses = Arrays.copyOf(responses, i + 1);
					}
					responses[i] = responseIt.next().getText();
				}
			}

			long elapsedTime = System.currentTimeMillis() - startTime;

			if (logger.isDebugEnabled()) {
				logger.debug(routineName + " invocation done  in " + elapsedTime + " ms.");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// On any failure the result becomes a single-element array holding the exception
			// message.
			responses = new String[] { e.getMessage() };
		} finally {
			try {
				if (subroutineSender != null) {
					// Only the transport is cleaned after each call; the cached client stays for
					// the next one.
					subroutineSender.cleanupTransport();
				}
			} catch (AxisFault e) {
				logger.error("Error during subroutine axis transport cleanup", e);
			}
		}

		return responses;
	}

	@Override
	public String processOFS(String message) {
		String response = null;
		try {
			if (ofsSender == null) {
				EndpointReference epr = new EndpointReference(transport + "://" + hostname + ":" + port + "/" + webContext + "/services/OFSService");
				ofsSender = getServiceClient(epr);
			}
			long startTime = System.currentTimeMillis();
			OMFactory fac = OMAbstractFactory.getOMFactory();
			OMNamespace omNs = fac.createOMNamespace(NAMESPACE_URI, "ns");
			OMElement ofsRequest = fac.createOMElement("Invoke", omNs);

			OMElement request = fac.createOMElement("Request", omNs);
			request.addChild(fac.createOMText(request, message));
			ofsRequest.addChild(request);

			OMElement ret = ofsSender.sendReceive(ofsRequest).getFirstChildWithName(qnReturn);
			if (ret != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Request " + message + " invocation return:" + ret);
				}

				OMElement retCode = ret.getFirstChildWithName(qnReturnCode);
				if (!String.valueOf(0).equals(retCode.getText())) {
					logger.warn("Unexpected return code for request:" + message + " return code:" + retCode.getText());
				}
				// Only the first responses element is used; without one the result stays null.
				OMElement responsesElement = ret.getFirstChildWithName(qnResponses);
				if (responsesElement != null) {
					response = responsesElement.getText();
				}
			}

			long elapsedTime = System.currentTimeMillis() - startTime;

			if (logger.isDebugEnabled()) {
				logger.debug("OFS request done  in " + elapsedTime + " ms.");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// The exception message is returned in place of a response.
			response = e.getMessage();
		} finally {
			try {
				if (ofsSender != null) {
					ofsSender.cleanupTransport();
				}
			} catch (AxisFault e) {
				logger.error("Error during ofs axis transport cleanup", e);
			}
		}

		return response;
	}

	/**
	 * Builds a client for one endpoint; preemptive authentication is set only when a user is
	 * given, with whatever password is stored.
	 */
	private ServiceClient getServiceClient(EndpointReference epr) throws AxisFault {
		// Construct the Service Stub
		Options options = new Options();
		options.setTo(epr);
		options.setTransportInProtocol(transport);
		if (user != null) {
			HttpTransportPropertiesImpl.Authenticator auth = new HttpTransportPropertiesImpl.Authenticator();
			auth.setUsername(user);
			auth.setPassword(password);
			auth.setPreemptiveAuthentication(true);
			options.setProperty(HTTPConstants.AUTHENTICATE, auth);
		}
		ServiceClient serviceClient = new ServiceClient();
		serviceClient.setOptions(options);
		return serviceClient;
	}

	@Override
	public void setHostname(String hostname) {
		// A null or unchanged value is ignored; a new value discards both cached clients.
		if (hostname != null && !hostname.equals(this.hostname)) {
			this.hostname = hostname;
			cleanupServiceClient();
		}
	}

	@Override
	public void setPort(String port) {
		if (port != null && !port.equals(this.port)) {
			this.port = port;
			cleanupServiceClient();
		}
	}

	@Override
	public void setUser(String user) {
		if (user != null && !user.equals(this.user)) {
			this.user = user;
			cleanupServiceClient();
		}
	}

	@Override
	public void setPassword(String password) {
		if (password != null && !password.equals(this.password)) {
			this.password = password;
			cleanupServiceClient();
		}
	}

	@Override
	public void setTransport(String transport) {
		if (transport != null && !transport.equals(this.transport)) {
			this.transport = transport;
			cleanupServiceClient();
		}
	}

	@Override
	public void setWebcontext(String webcontext) {
		if (webcontext != null && !webcontext.equals(this.webContext)) {
			this.webContext = webcontext;
			cleanupServiceClient();
		}
	}

	@Override
	public void close() {
		// Closing is not supported and always throws.
		throw new UnsupportedOperationException();
	}

	private void cleanupServiceClient() {

		// Each client is cleaned in its own try, so a failure on the first still lets the second
		// be cleaned, and both references are cleared either way.
		try {
			if (subroutineSender != null) {
				subroutineSender.cleanup();
			}
		} catch (AxisFault e) {
			logger.error("Error during subroutine axis service cleanup", e);
		}
		try {
			if (ofsSender != null) {
				ofsSender.cleanup();
			}
		} catch (AxisFault e) {
			logger.error("Error during ofs axis service cleanup", e);
		}
		subroutineSender = null;
		ofsSender = null;

	}
}
