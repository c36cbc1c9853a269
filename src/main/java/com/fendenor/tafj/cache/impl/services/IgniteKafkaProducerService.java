/*
 * Ignite service that takes an encrypted message as bytes and turns them into a string. It
 * decrypts that string with the encrypter given at construction and prints only the lengths of the
 * input and of the decrypted text. init replaces the default service name with the deployed name,
 * used in the printed lines. sendToKafka returns true once decryption finishes. Any exception,
 * including null bytes or a null encrypter, yields false instead.
 */
package com.fendenor.tafj.cache.impl.services;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.tafj.cache.ServiceDefinitions;

import org.apache.ignite.Ignite;
import org.apache.ignite.resources.IgniteInstanceResource;
import org.apache.ignite.services.Service;
import org.apache.ignite.services.ServiceContext;

public class IgniteKafkaProducerService implements Service, IKafkaProducerService {

  private static final long serialVersionUID = -1400561495025748357L;

  @IgniteInstanceResource
  private Ignite ignite;

  private String svcName = ServiceDefinitions.KAFKA_PRODUCER_SERVICE.getServiceName();

  private ConcurrentEncrypter encrypter = null;
  
  public IgniteKafkaProducerService(ConcurrentEncrypter encrypter) {
    this.encrypter = encrypter;
  }

  @Override
  public void cancel(final ServiceContext ctx) {
    System.out.println("Service was cancelled: " + svcName);
  }

  
  @Override
  public void execute(final ServiceContext ctx) throws Exception {
    System.out.println("Executing distributed service: " + svcName);
  }

  @Override
  public void init(final ServiceContext ctx) {
    svcName = ctx.name();
    System.out.println("Service was initialized: " + svcName);
  }
  
  @Override
  public boolean sendToKafka(final byte[] msgbytes) throws Exception {
    try {
      // Decodes with the platform default charset, so the result depends on the JVM's settings.
      String msg = new String(msgbytes);
      System.out.println(svcName+" sent via sendToKafka, length:"+msgbytes.length);
      
      String decrypted = encrypter.decrypt(msg);
      // A null decryption result is reported as length 0.
      System.out.println(svcName+" sent via sendToKafka decrypted msg, length:"+(decrypted == null ? 0 : decrypted.length()));
      
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }
}
