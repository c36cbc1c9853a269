package com.fendenor.tafj.sb;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable carrier for one trun call: the command line, the DATA input lines, the output
 * lines collected while it runs and the response code (0 by default, 1 on failure), with optional
 * tenant, JTA and timeout overrides.
 */
public class TRunCallObject implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String command;
    private List<String> inputParameters;
    private List<String> outputParameters;
    private int response;
    private String tenantId;
    /**
     * null means no override, as opposed to an explicit false.
     */
    private Boolean jtaOverride;
    /**
     * null means no override; this class fixes no unit for the value.
     */
    private Integer trunTimeoutOverride;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getInputParameters() {
        return inputParameters;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through.
     */
    public void setInputParameters(List<String> inputParameters) {
        this.inputParameters = inputParameters;
    }

    public List<String> getOutputParameters() {
        return outputParameters;
    }

    public void setOutputParameters(List<String> outputParameters) {
        this.outputParameters = outputParameters;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Boolean getJtaOverride() {
        return jtaOverride;
    }

    public void setJtaOverride(Boolean jtaOverride) {
        this.jtaOverride = jtaOverride;
    }

    public Integer getTrunTimeoutOverride() {
        return trunTimeoutOverride;
    }

    public void setTrunTimeoutOverride(Integer trunTimeoutOverride) {
        this.trunTimeoutOverride = trunTimeoutOverride;
    }
}
