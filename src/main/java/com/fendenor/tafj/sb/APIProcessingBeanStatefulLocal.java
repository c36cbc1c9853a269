/*
 * Local EJB view exchanging one APICallObject request for an APICallObject reply per
 * processRequest call.
 */
package com.fendenor.tafj.sb;

import javax.ejb.Local;

@Local
public interface APIProcessingBeanStatefulLocal
{
	void remove();
	APICallObject processRequest(APICallObject reqAPI);
}
