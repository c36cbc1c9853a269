package com.fendenor.tafj.j2ee.client.impl;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.j2ee.client.TAFJJEEClient;
import com.fendenor.tafj.sb.OFSProcessingBeanRemote;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * EJB specific client for AC service.
 */
public abstract class AbstractEjbClient implements TAFJJEEClient{

	protected Logger logger = Logger.getLogger("EJB");//Signal that we are on EJB mode
	protected String hostname;
	protected String port;
	protected int mode;
	protected Context initialContext;
	protected Map<String, Object> cache;

	/**
	 * Create a concurrent cache and set default mode to invalid value.
	 */
	public AbstractEjbClient(){
		mode = -1;
		// A concurrent map lets overlapping calls share cached beans without extra locking. Keys
		// are bean names and values are the looked-up bean objects.
		cache = new ConcurrentHashMap<String, Object>();
	}
	
	/**
	 * Set up the InitialContext - this must be called just before first remote call.
	 * 
	 * @throws NamingException 
	 */
	public abstract void setUpContext() throws NamingException;

	/**
	 * Gets the OFS bean name used in invocation. Subclass needs to override this method and append the proper beanName string to the base TAFJJEE_EJB module part of the path.
	 * @return
	 */
	public abstract String getOFSBeanName();

	/**
	 * Gets CallAt invocation bean name. See above.
	 * @return
	 */
	public abstract String getCALLATBeanName();

	@Override
	public void setHostname(String hostname) {
		// A null or unchanged hostname is ignored. A real change drops every cached bean, so the
		// next call looks it up again.
		if(hostname != null && !hostname.equals(this.hostname)){
			this.hostname = hostname;
			cache.clear();
		}
	}

	@Override
	public void setPort(String port){
		if(port != null && !port.equals(this.port)){
			this.port = port;
			cache.clear();
		}
	}

	@Override
	public String[] callAt(String routine, String[] params){
		// A null routine returns null without any remote call.
		if(routine != null){
			long startTime = System.currentTimeMillis();
			// With null params the result stays an empty array and the request is just the routine
			// name.
			String[] rets = new String[0]; 
			// For example, routine "R" with params {"a","b"} builds R FM 2 GS a GS b, as the CALL@ bean reads it.
			StringBuilder request = new StringBuilder();
			request.append(routine);
			if(params != null){
				rets = new String[params.length];
				request.append(ConstantsBasic.sFM);
				request.append(params.length);
				for(String p:params){
					request.append(ConstantsBasic.sGS);
					request.append(p);
				}
			}
			try {
				String result = null;
				// The context is created lazily before every lookup. Subclasses make this a no-op
				// once initialContext is set.
				setUpContext();
				OFSProcessingBeanRemote bean = (OFSProcessingBeanRemote)ejbLookup(getCALLATBeanName() );
				if(bean != null){
					result = bean.processRequest(request.toString());
				}
				if(result != null){
					if(logger.isDebugEnabled()){
						logger.debug("Routine " + routine + " invocation return:" + result);
					}
					// The reply (the parameters, then the call's result and the error-handling value) is
					// split on GS, and part i is copied into rets[i] while there is room.
					String[] returns = result.split(ConstantsBasic.sGS);
					for(int i = 0; i < returns.length && i < rets.length; i++){
						rets[i] = returns[i];
					}
				}
				long estimatedTime = System.currentTimeMillis() - startTime;
				if(logger.isDebugEnabled()){
					logger.debug(routine + " invocation done  in " + estimatedTime + " ms.");
				}
				return rets;
			} catch (Exception e) {
				// Any failure, including context setup or lookup, is logged and reported as null
				// rather than thrown.
				logger.error(e.getMessage(), e);
				return null;
			}
		}else{
			return null;
		}
	}

	@Override
	public String processOFS(String request){
		if(request != null){
			try {
				long startTime = System.currentTimeMillis();
				String result = null;
				setUpContext();
				//This must call getOFSBeanName() in the proper subclass
				OFSProcessingBeanRemote bean = (OFSProcessingBeanRemote)ejbLookup( getOFSBeanName() );
				if(bean != null){
					result = bean.processRequest(request);
					if(logger.isDebugEnabled()){
						logger.debug("Request " + request + " invocation return:" + result);
					}
				}
				long estimatedTime = System.currentTimeMillis() - startTime;
				if(logger.isDebugEnabled()){
					logger.debug("OFS request done  in " + estimatedTime + " ms.");
				}
				return result;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return null;
			}
		}else{
			return null;
		}
	}

	/**
	 * Lookup EJB instance. Subclass needs to format the lookup string and invoke this method. Context cannot be null.
	 * @param beanName
	 * @return
	 * @throws NamingException 
	 */
	public Object ejbLookup(String beanName) throws NamingException{
		// initialContext must already be set, as setUpContext does. ConcurrentHashMap rejects null
		// values, so a null lookup result throws at put and is not cached.
		Object bean = cache.get(beanName);
		if(bean == null){
			bean = initialContext.lookup(beanName);
			cache.put(beanName, bean);
		}
		return bean;
	}
}
