/*
 * Runs a local security check before an Ignite node starts or is let into the cluster, and turns
 * each outcome into the answer that Ignite expects. doSecurityCheck builds an IP whitelist from
 * the cache properties and requires this host's own address to be on it, unless the check is
 * turned off. It then loads the keystore, builds an encrypter, confirms the passwords match, and
 * creates the security context that authorize consults. start, authenticate, authenticateNode and
 * validateNode all run this same check but report failure in different ways. The whitelist,
 * initializer and encrypter carry over between runs, and most other lifecycle hooks only log or do
 * nothing.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.security.IKeyStoreSecurity;
import com.fendenor.security.SecurityConstants;
import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.security.impl.SecurityUtilities;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.ignite.IgniteCheckedException;
import org.apache.ignite.IgniteException;
import org.apache.ignite.cluster.ClusterNode;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.internal.GridComponent;
import org.apache.ignite.internal.IgniteInternalFuture;
import org.apache.ignite.internal.processors.security.GridSecurityProcessor;
import org.apache.ignite.internal.processors.security.SecurityContext;
import org.apache.ignite.lang.IgniteFuture;
import org.apache.ignite.plugin.CachePluginConfiguration;
import org.apache.ignite.plugin.IgnitePlugin;
import org.apache.ignite.plugin.security.AuthenticationContext;
import org.apache.ignite.plugin.security.SecurityCredentials;
import org.apache.ignite.plugin.security.SecurityPermission;
import org.apache.ignite.plugin.security.SecuritySubject;
import org.apache.ignite.spi.IgniteNodeValidationResult;
import org.apache.ignite.spi.discovery.DiscoveryDataBag;
import org.apache.ignite.spi.discovery.DiscoverySpiNodeAuthenticator;
import org.jetbrains.annotations.Nullable;

/**
 * Primary class used for per node validation for using Ignite.  When we start a 
 * node, before it's accepted into the cluster, we check for security 
 * authentication. If we can't authenticate a node, the node is not allowed
 * into the cluster.
 */
public class WhiteListSecurityProcessor implements Log, DiscoverySpiNodeAuthenticator, GridSecurityProcessor, IgnitePlugin {

  /**
   * Entries are added by each run of doSecurityCheck and never removed, so later runs add to
   * earlier ones; the set keeps a repeated address to one entry.
   */
  private Set<String> whitelist = new HashSet<String>();
  /**
   * Stays null until a check has fully passed, and authorize rejects every request while it is
   * null.
   */
  private SecurityContext securityCtx = null;
  private IKeyStoreSecurity keyStore = null;
  /**
   * Built on the first check and reused afterwards, so its algorithm is the one the keystore named
   * at that time.
   */
  private ConcurrentEncrypter encrypter = null;
  private String diskEncryptedPassword = null;
  private String initializer = null;
  
  /**
   * Static, so the count covers successful checks in every instance of this class.
   */
  protected static int numberOfSuccessfulStarts = 0;


  private boolean isAddressOk(String addy) {
    int i = 0;
    return whitelist.contains(addy);
  }
  
  @Override
  public boolean isGlobalNodeAuthentication() {
    return true;
  }
  

  
  /**
   * Steps run in order: config attributes, initializer, whitelist, IP check, keystore, then
   * context. Any failure throws before securityCtx is replaced, so a failed rerun leaves the
   * context from an earlier success in place.
   */
  public void doSecurityCheck() throws IgniteCheckedException {
    long time = System.currentTimeMillis();
    IgniteConfiguration ignCfg = null;
    ignCfg = IgniteFactory.getIgniteConfiguration();
    String gridName = ignCfg.getGridName();
    String homeDir = ignCfg.getIgniteHome();
    ignCfg.getLocalHost();
    
    Map attr = ignCfg.getUserAttributes(); 
    
    logger.debug("IgniteHome={} Gridname={}", homeDir, gridName);
    
    // Only the presence of the attribute map is tested; its entries are not read here.
    if (attr == null) 
      throw new IgniteCheckedException("No user attributes Ignite config invalid.");
    
    // Fetched once and reused, because the keystore and encrypter below both need it.
    if (initializer == null ) {
      initializer = CacheUtils.getInitializer();
      if (initializer == null)
        throw new IgniteCheckedException("Initializer null.");
    }

    // Only logs the plugin configuration classes of each cache; nothing in this loop changes the
    // outcome.
    CacheConfiguration[] cacheConfig = ignCfg.getCacheConfiguration();
    int l = cacheConfig.length;
    for (int i = 0; i < l; i++) {
      CacheConfiguration cacheCfg = cacheConfig[i];
      CachePluginConfiguration[] pluginConfig = cacheCfg.getPluginConfigurations();
      for (CachePluginConfiguration plugin : pluginConfig) {
        logger.info("WhitelistSecurityProcessor Plugin: " + plugin.getClass().toString());
      }
    }
    
    String allowdIps = TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_IGNITE_ALLOWED_IPS, CacheConstants.DEFAULT_IGNITE_ALLOWED_IPS);
    String[] allowedIps = allowdIps.split(",");
    for (String tmpip : allowedIps) {
      tmpip = tmpip.trim();

        // Loopback is swapped for the host's resolved address because the check below compares
        // against getLocalHost, not loopback. If the lookup fails, the literal is kept.
        if (tmpip.equals("127.0.0.1")) {
          try {
          tmpip = Inet4Address.getLocalHost().getHostAddress(); 
          } catch (UnknownHostException uhe) {
            // swallow it because we will later end up throwing an exception if the local host
            // address cannot be resolved anyway.
          }
        }
        
        whitelist.add(tmpip);
    }
    
    // Boolean parsing yields true only for "true" in any letter case, so any other value, such as
    // "yes", turns the IP check off.
    boolean doIpCheck = new Boolean(TAFJCacheFactory.getCacheProperties().getProperty("temn.tafj.cache.ignite.check.ips", "true"));
    String hostAddress = null;
    try {
      // The same lookup used for the loopback entry; here a failure aborts the check.
      hostAddress = Inet4Address.getLocalHost().getHostAddress();
      Inet4Address.getLocalHost().getHostName();
    } catch (UnknownHostException uhe) {
      throw new IgniteCheckedException("UnknownHostException on localhost: ", uhe);
    }

    // Only this host's own address is tested, never the address of a remote node.
    if (doIpCheck && !this.isAddressOk(hostAddress))
        throw new IgniteCheckedException("Ipaddress " + hostAddress + " not whitelisted from caching.properties");
    
    String password = CacheUtils.getKeyStorePassword();
    
    String propertyName = "temn.tafj.cache.ignite.encryption.algo";   
    String defaultAlgo = "AES";
    
    try {
      keyStore = CacheUtils.getKeyStore(initializer, password);
      
      if (keyStore == null)
        throw new IgniteCheckedException("Error getting keystore.  Keystore is null.");
      
      // AES read from the keystore is switched to its Base64 form; any other algorithm is used as
      // returned.
      SecurityConstants.EncryptionAlgorithm desiredAlgo = SecurityUtilities.getEncyptionAlgo(keyStore.getValue(propertyName));
      if (SecurityConstants.EncryptionAlgorithm.AES == desiredAlgo) {
        desiredAlgo = SecurityConstants.EncryptionAlgorithm.AES_BASE64;
      }
      
      if (encrypter == null)
        encrypter = new ConcurrentEncrypter(initializer, desiredAlgo.intValue());
      logger.debug("keyStore/encrypter:"+keyStore+"/"+encrypter);
      // The context is created only after the keystore and encrypter agree on the password.
      if (!CacheUtils.passwordsMatch(keyStore, encrypter, initializer, "Ignite", null))
        throw new IgniteCheckedException("Security Exception.  Passwords don't match.");
    } catch (Exception e) {
      throw new IgniteCheckedException("Failed in keystore: ", e);
    }

    diskEncryptedPassword = TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_IGNITE_PASSWORD);
    
    // Holds the password in its stored, encrypted form under the fixed subject name "Ignite".
    securityCtx = new IgniteSecurityContext("Ignite", diskEncryptedPassword);
    
    // Reached only when every step above has passed.
    WhiteListSecurityProcessor.numberOfSuccessfulStarts++;
    
    long diff = System.currentTimeMillis() - time;
    logger.info(String.format("WhiteListSecurity processor took %s ms to complete.", diff));
  }
  
  @Override
  public void stop(boolean cancel) throws IgniteCheckedException {
    logger.info("Stopping the WhiteListSecurityProcessor");
  }
  
  @Override
  public void onKernalStop(boolean cancel) {
  }
  
  @Override
  public void printMemoryStats() {
  }
  
  @Override
  public GridComponent.DiscoveryDataExchangeType discoveryDataType() {
    if (logger.isDebugEnabled()) {
      logger.debug("WhiteListSecurityProcessor::discoveryDataType ");
    }
    return null;
  }
  
  @Override
  public void onDisconnected(IgniteFuture<?> reconnectFuture) throws IgniteCheckedException {
    logger.info("WhiteListSecurityProcessor disconnect");
  }
  
  @Override
  public IgniteInternalFuture<?> onReconnected(boolean clusterRestarted) throws IgniteCheckedException {
    logger.info("WhiteListSecurityProcessor reconnect");
    return null;
  }

  
  
  /**
   * The context argument is used only for logging. On success, each caller receives the same
   * shared context that the check produced.
   */
  @Override
  public SecurityContext authenticate(AuthenticationContext ctx) throws IgniteCheckedException {
    SecurityContext sctx = null;
    
    String addressString = new String();
    if (ctx != null && ctx.address() != null)
      addressString = ctx.address().toString();
    logger.info("WhiteListSecurityProcessor authentication: " + addressString);
    try {
      doSecurityCheck();
      sctx = securityCtx;
    }
    catch (IgniteCheckedException ice) {
      logger.error("Failure in authenticate: ", ice);
      throw ice;
    }
    return sctx;
  }
  
  @Override
  public Collection<SecuritySubject> authenticatedSubjects() throws IgniteCheckedException {
    logger.debug("WhiteListSecurityProcessor::authenticatedSubjects");
    return null;
  }
  
  @Override
  public SecuritySubject authenticatedSubject(UUID id) throws IgniteCheckedException {
    logger.debug("WhiteListSecurityProcessor::authenticatedSubject");
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.apache.ignite.internal.processors.security.GridSecurityProcessor#authorize(java.lang.String,
   * org.apache.ignite.plugin.security.SecurityPermission,
   * org.apache.ignite.internal.processors.security.SecurityContext)
   */
  @Override
  public void authorize(String cacheName, SecurityPermission perm,
      final SecurityContext securityCtx) throws org.apache.ignite.plugin.security.SecurityException {
    logger.debug("WhiteListSecurityProcessor::authorize for cache: " + cacheName);

    // Tests this processor's own context, not the one passed in as a parameter.
    if (this.securityCtx == null) {
        throw new org.apache.ignite.plugin.security.SecurityException("Null security context.  Not authorized.");
    }
    this.securityCtx.cacheOperationAllowed(cacheName, perm);

  }
  
  @Override
  public void onSessionExpired(UUID uuid) { 
    logger.info("WhiteListSecurityProcessor session expired");
  }

  @Override
  public boolean enabled() {
    return false;
  }

  /**
   * On success this returns null rather than a context. On failure, the checked exception is
   * converted to an unchecked one.
   */
  @Override
  public SecurityContext authenticateNode(ClusterNode node, SecurityCredentials cred) throws IgniteException {
    logger.info("WhiteListSecurityProcessor authenticating node");
    try {
     doSecurityCheck();
    }
    catch (IgniteCheckedException ice) {
      // Only the cause is passed on, so the wrapper's message, such as "Failed in keystore", is
      // not carried into the new exception.
      throw new IgniteException(ice.getCause());
    }
    return null;
    
  }

  @Override
  public void collectGridNodeData(DiscoveryDataBag dataBag) {
  }

  @Override
  public void collectJoiningNodeData(DiscoveryDataBag dataBag) {
  }

  @Override
  public void onGridDataReceived(DiscoveryDataBag.GridDiscoveryData data) {
  }

  @Override
  public void onJoiningNodeDataReceived(DiscoveryDataBag.JoiningNodeDiscoveryData data) {
  }

  @Override
  public void onKernalStart(boolean active) throws IgniteCheckedException {
  }

  @Override
  public void start() throws IgniteCheckedException {
    // A failed check throws here and stops the processor from starting.
    doSecurityCheck();
  }

  @Override
  public IgniteNodeValidationResult validateNode(ClusterNode clusterNode, DiscoveryDataBag.JoiningNodeDiscoveryData discoData) {
    logger.debug("WhiteListSecurityProcessor::validateNode nodeId: " + discoData.joiningNodeId());
    // Returns null, which Ignite reads as the joining node being valid; no check is run.
    return null;
}

  @Nullable @Override
  public IgniteNodeValidationResult validateNode(ClusterNode node) {
    logger.debug("WhiteListSecurityProcessor::validateNode: nodeID: " + node.id() + " local: " + node.isLocal());
    IgniteNodeValidationResult ret = null;
    // Starts as a denial and is cleared only after the check passes, so any exception, checked or
    // not, leaves the node refused.
    ret = new IgniteNodeValidationResult(node.id(), "Access denied", "Access denied");
    try {
      doSecurityCheck();
      ret = null;
    }
    catch (Exception e) {
      logger.error("Failure in validateNode: ", e);
    }
    return ret;
  }
    
}
