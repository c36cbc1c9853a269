/*
 * Serializable carrier for one call: either an OFS request string with its response, or a routine
 * name with input and output parameter arrays, plus a tenant id. All state sits behind plain
 * getters and setters.
 */
package com.fendenor.tafj.sb;

import java.io.Serializable;

public class OFSCallObject implements Serializable {
    
    /**
     * Kept fixed so serialized instances stay compatible; changing it breaks deserialization of
     * existing serialized forms.
     */
    private static final long serialVersionUID = -6545065624801683205L;
    
    private String ofsRequest;
    private String ofsResponse;
    private String routineName;
    private String[] inParameters;
    private String[] outParameters;
    private String tenantId;
    
    public String getOfsRequest() {
        return ofsRequest;
    }
    
    public void setOfsRequest(String ofsRequest) {
        this.ofsRequest = ofsRequest;
    }
    
    public String getOfsResponse() {
        return ofsResponse;
    }
    
    public void setOfsResponse(String ofsResponse) {
        this.ofsResponse = ofsResponse;
    }
    
    public String getRoutineName() {
        return routineName;
    }
    
    public void setRoutineName(String routineName) {
        this.routineName = routineName;
    }
    
    public String[] getInParameters() {
        return inParameters;
    }
    
    /**
     * Keeps the caller's array reference, so later changes to that array show through here.
     */
    public void setInParameters(String[] inParameters) {
        this.inParameters = inParameters;
    }
    
    public String[] getOutParameters() {
        return outParameters;
    }
    
    public void setOutParameters(String[] outParameters) {
        this.outParameters = outParameters;
    }
    
    public String getTenantId() {
        return tenantId;
    }
    
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    
    /**
     * Always returns false, whatever was passed to the setter.
     */
    @Deprecated
    public boolean isForceResponseAndErrorCode() {
        return false;
    }
    
    /**
     * Discards its argument, so the flag can never become true.
     */
    @Deprecated
    public void setForceResponseAndErrorCode(boolean forceResponseAndErrorCode) {
        // do nothing
    }

}
