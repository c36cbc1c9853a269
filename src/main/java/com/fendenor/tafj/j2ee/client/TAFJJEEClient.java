package com.fendenor.tafj.j2ee.client;

/**
 * Client for TAFJ service deployed on J2EE containers. Can perform two types of calls:
 * callAt - performs CallAt service call
 * processOFS - performs OFS request processing 
 */
public interface TAFJJEEClient {
	
	/**
	 * Setter for hostname. If the same then the call is ignored.
	 * @param hostname The hostname IP.
	 */
	void setHostname(String hostname);

	/**
	 * Setter for port. If the same then the call is ignored.
	 * @param port
	 */
	void setPort(String port);

	/**
	 * Performs CallAt service call. Parses the return values and returns an array of String Responses.
	 * @param routine
	 * @param params
	 * @return
	 */
	String[] callAt(String routine, String[] params);

	/**
	 * Performs OFS request processing. Returns the String representation of OFS response.
	 * @param ofsRequest
	 * @return
	 */
	String processOFS(String ofsRequest);

}
