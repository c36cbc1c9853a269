/*
 * Local EJB view that runs a routine by name with an array of parameters and returns a String; the
 * boxed-value setters configure the calls, and the methods match APIProcessingBeanRemote one for
 * one.
 */
package com.fendenor.tafj.sb;

import javax.ejb.Local;

@Local
public interface APIProcessingBeanLocal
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
