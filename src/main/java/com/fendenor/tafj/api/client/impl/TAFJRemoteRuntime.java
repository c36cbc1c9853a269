/*
 * Runs subroutines on a remote server by passing each call to a TAFJJEEClient and mapping the
 * returned array back onto the caller's arguments; invokeJBC is the only working operation, and
 * every other interface method throws UnsupportedOperationException. The constructor either reuses
 * the client already held by the T24Context or builds one from the context's host name and port.
 * It then stores that client on the context, so runtimes later built from the same context share
 * one client and its credentials. invokeJBC hands its arguments to doRemoteCall, which reads the
 * return value and the error from the slots after the arguments and copies results back into
 * jVarMinimum arguments.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.api.exceptions.T24CoreException;
import com.fendenor.tafj.api.client.IRecordClient;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.healthcheck.HealthCheckResponse;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.jee.client.TAFJJEEClientFactory;

import java.sql.Connection;
import java.util.List;

import javax.transaction.UserTransaction;

/**
 * TAFJ runtime for JEE
 * 
 * 
 */
public class TAFJRemoteRuntime implements TAFJRuntime {

	/**
	 * Client used for every remote call; it is assigned only in the constructor and may be the
	 * same instance held by other runtimes built from the same context.
	 */
	private TAFJJEEClient JEEClient;

	public TAFJRemoteRuntime(T24Context context) {
		JEEClient = context.getClient();
		// A client already on the context is used as is, without applying the context's user or
		// password again.
		if (JEEClient == null) {
			JEEClient = TAFJJEEClientFactory.getWebSocketClient(context.getHostName(), context.getPort());
			// Credentials are applied only when a user is set; a null user leaves the new client
			// without a user or password from this class.
			if (context.getUser() != null) {
				JEEClient.setUser(context.getUser());
				JEEClient.setPassword(context.getPassword());
			}
			// Storing the client back on the context makes later constructions with the same
			// context skip this creation branch.
			context.setClient(JEEClient);
		}
	}

	@Override
	public jVarClient invokeJBC(String jbcName, Object... args) {
		return doRemoteCall(jbcName, args);
	}

	/**
	 * Expects callAt to return the arguments as changed remotely, followed by the return value and
	 * then an error value; for two arguments, a four-element result holds the return value at
	 * index 2 and the error at index 3.
	 */
	private jVarClient doRemoteCall(String jbcName, Object... args) {

		jVarClient retObj = null;
		Object[] remoteRet = JEEClient.callAt(jbcName, args);
		// A result no longer than the argument list carries no return value, so the method returns
		// null.
		if (remoteRet.length > args.length) {
			retObj = new jVarMinimum(remoteRet[args.length]);
		}
		if (remoteRet.length > args.length + 1) {
			Object error = remoteRet[args.length + 1];
			// Null, empty text and the text "0" all mean success; any other error text, such as
			// "5", is thrown as a T24CoreException whose message is that text.
			if (error != null && error.toString().length() > 0 && !"0".equals(error.toString())) {
				jVarClient jErrorObj = new jVarMinimum(remoteRet[args.length + 1]);
				throw new T24CoreException(jErrorObj.toString(), null);
			}
		}
		// This copy-back runs only after the error check, so a thrown error leaves the caller's
		// arguments unchanged; only jVarMinimum arguments are updated, while Strings and other
		// objects passed in keep their old values.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof jVarMinimum) {
				((jVarMinimum) args[i]).setValue(remoteRet[i]);
			}
		}
		return retObj;
	}

	/**
	 * Local initialisation has no meaning here, since the connection comes entirely from the
	 * T24Context given to the constructor.
	 */
	@Override
	public void init(String componentCode) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void init(String serverAddress, String env, String benv) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void init(boolean unix, String componentCode) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void init(jSession jSession, boolean createConnectionToNativeDB) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");

	}

	@Override
	public int getUID() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void destruct() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void shutdown() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setUserTransaction(UserTransaction transaction) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setJta(boolean param) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setAppServerMode(boolean param) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setTransactionMode(String transMode) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setSuperTransaction(boolean superTxn) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public boolean isSuperTransaction() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	/**
	 * Record access through read, write and readlist is refused on this runtime like every other
	 * non-call operation.
	 */
	@Override
	public IRecordClient read(String fileName, String itemId, boolean forLock) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public int write(String fileName, String itemId, List<String> rLocalRef) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public int readlist(Object param1, Object param2, Object param3) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	/**
	 * Transaction control is not available through this runtime; begin, commit and rollback all
	 * throw.
	 */
	@Override
	public void begin() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void commit() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void rollback() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void execute(Object param1, Object param2, Object param3, Object param4, Object param5, Object param6, Object param7) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	/**
	 * Unlike invokeJBC, this method does not go through doRemoteCall and has no remote counterpart
	 * here.
	 */
	@Override
	public void callJBC(String jServiceName, Object... args) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setProperty(String str1, String str2) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public String getProperty(String string) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void closeConnection() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void closeAPIConnection() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void releaseLocking() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setTimeOut(long lseconds) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public int getStateSubroutine() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public jVarClient getCommon(String varName, int varNo) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setCommon(String varName, int varNo, Object value) {
		throw new UnsupportedOperationException("Not supported on remote invocation");

	}

	@Override
	public void initLight(jSession session) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public HealthCheckResponse healthCheck() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public HealthCheckResponse includeJEEHealthCheck() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public jSession getSession() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public boolean isValid() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setIdleSessionDetection(boolean idleSessionDetection) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public boolean isIdleSessionDetection() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public String getTenantID() {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public boolean tenantValidation(String tenant) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public Connection getConnectionAPIDB() throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public void setTenantId(String tenantId) throws Exception {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

	@Override
	public boolean isTenantInitialized(String tenantId) {
		throw new UnsupportedOperationException("Not supported on remote invocation");
	}

}
