package com.fendenor.tafj.jee.client;

/**
 * 
 * The public WebServiceClient interface.
 * 
 */
public interface WebServiceClient extends TAFJJEEClient {

}
