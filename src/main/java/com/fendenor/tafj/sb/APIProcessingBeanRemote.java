/*
 * Remote EJB view that runs a routine by name with an array of parameters and returns a String;
 * the boxed-value setters configure the calls, and the methods match APIProcessingBeanLocal one
 * for one.
 */
package com.fendenor.tafj.sb;

import javax.ejb.Remote;

@Remote
public interface APIProcessingBeanRemote
{
	String callAPI(String p_RoutineName, Object[] p_Paramenters);
	void resetSession();
	void setOfsSource(String value);
	void setJTA(Boolean value);
	void setSuperTransaction(Boolean value);
	void setExternalTransaction(Boolean value);
	void setCommit(Boolean value);
	void setRollback(Boolean value);
	void setReleaseLocks(Boolean value);
	void setCloseConnection(Boolean value);
	void setTimeout(Long value);
	void setTenantId(String value);
}
