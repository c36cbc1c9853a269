package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;

/**
 * 
 * A context to hold the tenant id on a thread to control execution. The tenant context should enforce an ability to be multi-tenanted. When not in a multi-tenanted mode the 
 * tenant context will always return null
 */
public class TenantContext {
    
    /**
     * Each thread holds its own tenant id; pooled threads keep the last value until it is set
     * again.
     */
    private static ThreadLocal<String> tenantContext = new ThreadLocal<String>();
    private static Logger logger = LoggerFactory.getLogger("RUNTIME");
    
    // Private constructor prevents instantiation
    private TenantContext() {
    }

    /**
     * Set the tenant id for the current Thread. When not in multi-tenant mode it will check for an attempt to set the tenant id to a non null string.
     * 
     * @param tenantId
     */
    public static void setTenantId(final String tenantId) {
        // In single tenant mode the value is never stored, so getTenantId stays null whatever is
        // passed.
        if (TAFJConfigurationFactory.isMultitenant()){
        	//We are in a multitenant mode
            if ((tenantId == null) || (tenantId.isEmpty())){
            	//We don't have a tenantId to set.
                MDC.remove("tenantId");
            }else {
            	//Only log the tenantID if the tenantID exists
                MDC.put("tenantId", tenantId);
            }
            //Set the ThreadLocal Variable
            tenantContext.set(tenantId);
        } else {
        	//If we are in singletenant mode check that the tenantID is NULL
            if (tenantId != null && !tenantId.isEmpty()){
            	//If the tenantId is set to a value, log a error.
                logger.error("TAFJ is inSIngleTenant Mode. The tenantId have to be null. TAFJ will be unstable! TenantId='" + tenantId + "'");
            }			
        }
    }
    
    /**
     * Returns the tenant id on the current context of the thread.
     * 
     * @return the tenant id, or null when not in multi-tenant mode
     */
    public static String getTenantId() {
        // Checked on every call, so ids stored while multitenant are hidden once the mode reports
        // single tenant.
        if (TAFJConfigurationFactory.isMultitenant()){
        	//Multitenant enabled. Get TenantID from the ThreadLocal
            return tenantContext.get();
        }
        //Return null as we have no tenantID
        return null;
    }
}
