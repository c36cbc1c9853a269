/*
 * Ignite service whose forward method puts a key/value pair into the cache named at construction.
 * It uses the Ignite instance that Ignite injects through @IgniteInstanceResource. init replaces
 * the default service name with the deployed name, which appears only in console output; cancel
 * and execute just print. forward turns any exception from the put into a false result, so callers
 * see only true or false, never the cause.
 */
package com.fendenor.tafj.cache.impl.services;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.tafj.cache.ServiceDefinitions;

import org.apache.ignite.Ignite;
import org.apache.ignite.resources.IgniteInstanceResource;
import org.apache.ignite.services.Service;
import org.apache.ignite.services.ServiceContext;

/**
 * Distributed service that forwards entries into the named clustered cache.
 */
public class IgniteCacheForwardService implements Service, ICacheForwardService {

  private static final long serialVersionUID = 3195227677592728246L;

  @IgniteInstanceResource
  private Ignite ignite;

  private String svcName = ServiceDefinitions.CACHE_FORWARD_SERVICE.getServiceName();

  private ConcurrentEncrypter encrypter = null;
  
  // name of the cache we forward to
  private String cacheName = null;
  
  public IgniteCacheForwardService(ConcurrentEncrypter encrypter, String cacheName) {
    this.encrypter = encrypter;
    this.cacheName = cacheName;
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
  public boolean forward(final Object key, final Object value) throws Exception {
    try {
      System.out.println(svcName+" forward:"+key);
      ignite.cache(cacheName).put(key, value);  
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }
}
