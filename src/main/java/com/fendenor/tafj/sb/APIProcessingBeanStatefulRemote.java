/*
 * Remote EJB view exchanging one APICallObject request for an APICallObject reply per
 * processRequest call.
 */
package com.fendenor.tafj.sb;

import javax.ejb.Remote;

@Remote
public interface APIProcessingBeanStatefulRemote
{
	void remove();
	APICallObject processRequest(APICallObject reqAPI);
}
