package com.fendenor.tafj.j2ee.client;

/**
 * Web Service specific client for AC service.
 */
public interface WebServiceClient extends TAFJJEEClient {

}
