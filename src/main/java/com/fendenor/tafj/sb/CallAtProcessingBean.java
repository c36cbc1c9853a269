/*
 * Turns a routine call into a delimited request, runs it through the shared processing in
 * AbstractProcessingBean, and splits the delimited reply back into an array. processSpecific
 * overrides the base class's message step: it parses the text into a routine name and jVar
 * parameters, calls the routine through the runner, and builds a reply from the parameters, the
 * result and the TF.ErrorHandling common value. The OFSCallObject form of processRequest sets the
 * thread's tenant only for the length of the call. ejbCreate prepares the transaction mode and
 * system configuration the base class works with.
 */
package com.fendenor.tafj.sb;

import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.ee.bean.common.AbstractProcessingBean;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.mdb.TMessage;

import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.EJBContext;

/**
 * Session Bean implementation class CallAtProcessingBean
 */
public class CallAtProcessingBean extends AbstractProcessingBean
		implements OFSProcessingBeanLocal, OFSProcessingBeanRemote {

	@Resource
	public EJBContext ejbContext;

	/**
	 * Default constructor.
	 */
	public CallAtProcessingBean() {
		if (logger.isDebugEnabled()) {
			logger.debug("In CallAtProcessingBean constructor");
		}
	}

	public TMessage processMessage(TMessage tMessage) {
		return super.processMessage(tMessage, ejbContext);
	}

	@Override
	public String processRequest(String message) {
		return super.processRequest(message, ejbContext);
	}

	@Override
	public OFSCallObject processRequest(OFSCallObject ofsCallObject) {
		// The finally block resets the tenant to null so a failing call does not leave it on the
		// thread.
		try {
			TenantContext.setTenantId(ofsCallObject.getTenantId());
			ofsCallObject.setOutParameters(formatResponse(super.processRequest(
					formatRequest(ofsCallObject.getRoutineName(),
							ofsCallObject.getInParameters()),
					ejbContext)));
		} finally {
			TenantContext.setTenantId(null);
		}
		return ofsCallObject;
	}

	/**
	 * Example: routine R with parameters a and b gives R, FM, "2", GS, a, GS, b. With no
	 * parameters only the name is sent.
	 */
	private String formatRequest(String routineName, String[] params) {

		StringBuilder request = new StringBuilder();
		request.append(routineName);
		if (params != null && params.length > 0) {
			request.append(ConstantsBasic.sFM);
			request.append(params.length);
			for (String param : params) {
				request.append(ConstantsBasic.sGS);
				request.append(param);
			}
		}
		return request.toString();
	}

	/**
	 * String.split treats GS as a regular expression and drops trailing empty strings, so empty
	 * last fields are lost. A null reply becomes a one-element array.
	 */
	private String[] formatResponse(String responseStr) {
		String[] formatedResponse = null;
		if (responseStr != null) {
			formatedResponse = responseStr.split(ConstantsBasic.sGS);
		} else {
			formatedResponse = new String[]{"Null response"};
		}

		return formatedResponse;
	}

	/**
	 * Returns 1 once a routine has been called. It returns 0 with an empty response when the
	 * message is null or empty.
	 */
	@Override
	protected long processSpecific(TMessage tMessage) throws Exception {

		String response = "";
		long txCommitted = 0;
		String programToCall = null;
		jVar[] params = null;
		StringBuilder stringBuilder = new StringBuilder();

		if (tMessage != null && tMessage.getMessage() != null && tMessage.getMessage().length() > 0) {

			String message = tMessage.getMessage();
			// Without the separator the whole message is used as the routine name, and params
			// stays null.
			programToCall = message;

			// Request layout: routine FM paramCount 63519 param GS param ...
			int pos = message.indexOf(63519);
			if (pos > 0) {
				int pos2 = message.indexOf(Constants.FM);
				if (pos2 > 0) {
					programToCall = message.substring(0, pos2);
					// parseInt throws NumberFormatException if the text between FM and the
					// separator is not a number.
					int numberOfParams = Integer.parseInt(message.substring(pos2 + 1, pos));
					message = message.substring(pos + 1);

					// Each parameter after the first is preceded by a GS, so the count can never
					// exceed the number of characters left in the request plus one.
					if (numberOfParams < 0 || numberOfParams > message.length() + 1) {
						throw new IllegalArgumentException(
								"CALL_AT Request badly formated: invalid parameter count " + numberOfParams);
					}

					// Missing parameters are padded with empty jVars and extra parts are ignored.
					// For example, count 3 with parts a and b gives a, b, "".
					params = new jVar[numberOfParams];
					String[] parts = message.split(Constants.sGS);
					int filled = Math.min(parts.length, numberOfParams);
					for (int i = 0; i < filled; i++) {
						params[i] = jVarFactory.get(parts[i]);
					}
					for (int i = filled; i < numberOfParams; i++) {
						params[i] = jVarFactory.get("");
					}

					if (logger.isDebugEnabled()) {
						logger.debug("Calling : " + programToCall);
						for (int i = 0; i < params.length; i++) {
							logger.debug("  param[" + (i + 1) + "] = " + params[i].toString());
						}
					}
				} else {
					response = "ERROR: CALL_AT Request badly formated: " + message;
				}
			}

			// The error common is reset to 0 before the call so an earlier call's value is not
			// reported. If it is absent, it is fetched again after the call.
			jVar tfError = runner.getSession().getCommon("TF.ErrorHandling", 0);
			if (tfError != null) {
				tfError.set(0L);
			}

			jVar result = runner.callItAPI(programToCall, false, params);

			if (tfError == null) {
				tfError = runner.getSession().getCommon("TF.ErrorHandling", 0);
			}

			// Parameters are echoed back in order so the caller sees any values the routine
			// changed.
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					if (i > 0) {
						stringBuilder.append(Constants.sGS);
					}
					stringBuilder.append(params[i].toString());
				}
			}

			if (result == null) {
				result = jVarFactory.get("");
			}

			if (tfError == null) {
				tfError = jVarFactory.get("");
			}

			// Result and error value are always appended, so with no parameters the reply starts
			// with GS. Params a and b, result r and error 0 give a GS b GS r GS 0.
			stringBuilder.append(Constants.sGS).append(result.toString()).append(Constants.sGS).append(tfError.toString());

			response = stringBuilder.toString();
			txCommitted = 1L;

		}

		tMessage.setResponse(response);

		return txCommitted;
	}

	/**
	 * The context must be resolved before the transaction mode is set, and the system is
	 * initialised before the server name is checked and the configuration overridden.
	 */
	@PostConstruct
	public void ejbCreate() {
		if (ejbContext == null) {
			ejbContext = JMSUtilities.INSTANCE.lookupEJBContext();
		}
		this.appServerTransactionMode = JMSUtilities.INSTANCE.setAppServerContext(ejbContext);

		TAFJSystem.init(new String[0], "EJB");
		JMSUtilities.INSTANCE.validateAppServerName();
		overrideApplicationConfiguration();
		// Deferred lock release needs container-managed transactions, disableTsr off and a
		// registry.
		if (this.isContainerManaged() && !disableTsr && tsr != null) {
			this.releaseLockDiffered = true;
		}
	}

	@PreDestroy
	public void ejbDestroy() {
		if (logger.isDebugEnabled()) {
			logger.debug("In ejbDestroy clean the TAFJSession");
		}

		super.cleanUpTAFJSession();
		super.cleanUp();
	}

	/**
	 * An explicit requestType wins, and the OFS source is the fallback.
	 */
	@Override
	public String getRequestType() {
		if (requestType == null) {
			return getOfsSource();
		} else {
			return requestType;
		}
	}

	/**
	 * The container runs this on another thread and hands back the Future at once.
	 */
	@Asynchronous
	@Override
	public Future<String> initSession() {
		return super.initSession(ejbContext);
	}

}
