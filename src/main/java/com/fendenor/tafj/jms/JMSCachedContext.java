/*
 * Empty marker interface with no methods, implemented by JMSTopicContext in this package.
 */
package com.fendenor.tafj.jms;

public interface JMSCachedContext {

}
