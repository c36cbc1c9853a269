/*
 * Contract for handing over one message as raw bytes, reporting success as a boolean.
 */
package com.fendenor.tafj.cache.impl.services;

public interface IKafkaProducerService {
  public boolean sendToKafka(final byte[] msg) throws Exception;
}
