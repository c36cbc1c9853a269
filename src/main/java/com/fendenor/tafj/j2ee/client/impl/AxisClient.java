/*
 * Calls the remote services over SOAP with Axis2. callAt sends an Invoke element holding a
 * Subroutine and one Param per argument to the InvokerService endpoint, and processOFS sends an
 * Invoke holding a Request to the OFSService endpoint. Both read the responses and returnCode
 * children of the reply's return element. One ServiceClient per endpoint is built on first use
 * from the current hostname and port and kept between calls, with its transport released after
 * each call. A real change of hostname or port discards both ServiceClients, so the next call
 * rebuilds them against the new address.
 */
package com.fendenor.tafj.j2ee.client.impl;

import com.fendenor.tafj.j2ee.client.WebServiceClient;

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
import org.apache.log4j.Logger;

public class AxisClient implements WebServiceClient {

	protected Logger logger = Logger.getLogger("EJB");
	protected String hostname;
	protected String port;
	/**
	 * All request and response elements use this namespace, and the three QNames below match the
	 * children of the reply's return element.
	 */
	private final String NAMESPACE_URI = "http://services.tafj.fendenor.com/xsd";
	
	private final QName qnReturn = new QName(NAMESPACE_URI, "return");
	private final QName qnResponses = new QName(NAMESPACE_URI, "responses");
	private final QName qnReturnCode = new QName(NAMESPACE_URI, "returnCode");

	/**
	 * These are built lazily by callAt and processOFS and reset to null by cleanupSenders; null
	 * means the next call must create one from the current hostname and port.
	 */
	ServiceClient subroutineSender = null;
	ServiceClient ofsSender = null;

	/**
	 * TAFJJEEClientFactory.getWebServiceClient creates instances through this constructor and sets
	 * hostname and port right after.
	 */
	protected AxisClient(){

	}

	@Override
	public String[] callAt(String routine, String[] params) {
		// There is one slot per parameter. Responses fill it in order from index 0, and unused
		// slots stay null; a reply with more responses than parameters gets a slot for each.
		String[] returnValues = new String[params == null ? 0 : params.length];

		try{
			if (subroutineSender == null) {
				subroutineSender = getServiceClient(new EndpointReference("http://" + hostname + ":" + port + "/TAFJServices/services/InvokerService"));
			}

			long startTime = System.currentTimeMillis();
			// create the input
			OMFactory factory = OMAbstractFactory.getOMFactory();
			OMNamespace omNs = factory.createOMNamespace(NAMESPACE_URI, "ns");

			// Prepare the soap request
			OMElement output = factory.createOMElement("Invoke", omNs);

			OMElement arg0 = factory.createOMElement("Subroutine", omNs);
			arg0.addChild(factory.createOMText(arg0, routine));
			output.addChild(arg0);

			// A null params array sends only the Subroutine element.
			for (String param : params == null ? new String[0] : params) {
				OMElement parameter = factory.createOMElement("Param", omNs);
				parameter.addChild(factory.createOMText(parameter, param));
				output.addChild(parameter);
			}

			// Send the request

			OMElement result = subroutineSender.sendReceive(output);

			// Process the response
			OMElement returnValueOM = result.getFirstChildWithName(qnReturn);
			if (returnValueOM != null) {
				if(logger.isDebugEnabled()){
					logger.debug("Routine " + routine + " invocation return:" + returnValueOM);
				}
				OMElement returnCodeOM = returnValueOM.getFirstChildWithName(qnReturnCode);
				// A return code other than "0" is only logged as a warning, and the responses are
				// still copied below.
				if(!String.valueOf(0).equals(returnCodeOM.getText())){
					logger.warn("Unexpected return code for routine:" + routine + " return code:" + returnCodeOM.getText());
				}
				Iterator it = returnValueOM.getChildrenWithName(qnResponses);
				int i = 0;
				while(it.hasNext()){
					// When replies outnumber params, the array grows one slot at a time, so two
					// params and three responses end with length 3.
					if (i == returnValues.length) {
						returnValues = Arrays.copyOf(returnValues, i + 1);
					}
					returnValues[i] = ((OMElement)it.next()).getText();
					i++;
				}
			}

			long estimatedTime = System.currentTimeMillis() - startTime;

			if(logger.isDebugEnabled()){
				logger.debug(routine + " invocation done  in " + estimatedTime + " ms.");
			}

		} catch (Exception exception) {
			logger.error(exception.getMessage(), exception);
			// Any failure discards partial results and returns a one-element array holding the
			// exception message.
			returnValues = new String[]{exception.getMessage()};
		} finally {
			// This releases the transport after every call, whether or not it succeeded, while
			// keeping the ServiceClient for the next call.
			if (subroutineSender != null) {
				try {
					subroutineSender.cleanupTransport();
				} catch (AxisFault fault) {
					logger.warn(fault.getMessage(), fault);
				}
			}
		}

		return returnValues;
	}


	@Override
	public String processOFS(String request) {
		String returnValue = null;

		try {
			if (ofsSender == null) {
				ofsSender = getServiceClient(new EndpointReference("http://" + hostname + ":" + port + "/TAFJServices/services/OFSService"));
			}

			long startTime = System.currentTimeMillis();

			// create the input
			OMFactory factory = OMAbstractFactory.getOMFactory();
			OMNamespace omNs = factory.createOMNamespace(NAMESPACE_URI, "ns");

			// Prepare the soap request
			OMElement output = factory.createOMElement("Invoke", omNs);

			OMElement arg0 = factory.createOMElement("Request", omNs);
			arg0.addChild(factory.createOMText(arg0, request));
			output.addChild(arg0);

			// Send the request

			OMElement result = ofsSender.sendReceive(output);

			// Process the response
			OMElement returnValueOM = result.getFirstChildWithName(qnReturn);
			if (returnValueOM != null) {
				if(logger.isDebugEnabled()){
					logger.debug("Request " + request + " invocation return:" + returnValueOM);
				}
				OMElement returnCodeOM = returnValueOM.getFirstChildWithName(qnReturnCode);
				if(!String.valueOf(0).equals(returnCodeOM.getText())){
					logger.warn("Unexpected return code for request:" + request + " return code:" + returnCodeOM.getText());
				}
				// Only the first responses element is read, as text; with no return or responses
				// element, the method returns null.
				OMElement responsesOM = returnValueOM.getFirstChildWithName(qnResponses);
				if(responsesOM != null){
					returnValue = responsesOM.getText();
				}
			}

			long estimatedTime = System.currentTimeMillis() - startTime;

			if(logger.isDebugEnabled()){
				logger.debug("OFS request done  in " + estimatedTime + " ms.");
			}

		} catch (Exception exception) {
			logger.error(exception.getMessage(), exception);
			// Unlike the EJB clients, which return null, a failure here returns the exception
			// message.
			returnValue = exception.getMessage();
		} finally {
			if (ofsSender != null) {
				try {
					ofsSender.cleanupTransport();
				} catch (AxisFault fault) {
					logger.warn(fault.getMessage(), fault);
				}
			}
		}

		return returnValue;
	}

	/**
	 * Only the target address and the incoming transport protocol are set; every other option
	 * keeps the Options defaults.
	 */
	private ServiceClient getServiceClient(EndpointReference endPointReference) throws AxisFault {
		Options wsClientOptions = new Options();
		wsClientOptions.setTo(endPointReference);
		wsClientOptions.setTransportInProtocol("http");

		ServiceClient w = new ServiceClient();
		w.setOptions(wsClientOptions);
		return w;
	}

	/**
	 * Both references are cleared even if cleanup throws, so the next call builds new
	 * ServiceClients with the current hostname and port.
	 */
	private void cleanupSenders() {
		try {
			if (subroutineSender != null) {
				subroutineSender.cleanup();
			}
			if (ofsSender != null) {
				ofsSender.cleanup();
			}
		} catch (AxisFault fault) {
			logger.warn(fault.getMessage(), fault);
		}
		subroutineSender = null;
		ofsSender = null;
	}

	@Override
	public void setHostname(String hostname) {
		// Null or unchanged values are ignored, so setting the same hostname again keeps the
		// existing ServiceClients.
		if(hostname != null && !hostname.equals(this.hostname)){
			this.hostname = hostname;
			cleanupSenders();
		}
	}

	@Override
	public void setPort(String port) {
		// The same rule as setHostname applies: only a real change of port discards the
		// ServiceClients.
		if(port != null && !port.equals(this.port)){
			this.port = port;
			cleanupSenders();
		}
	}

}
