/*
 * Holds receiver settings: a required coverage home plus a port and JVM option string, both with
 * defaults.
 */
package com.fendenor.sonar.plugins.proxy;

import java.util.Objects;

public class ReceiverParameters {
	private String coverageHome;
    /**
     * These defaults hold until the setters replace them. Unlike the constructor, setCoverageHome
     * accepts null.
     */
    private int receiverPort = 7470;
    private String vmOptions = "-Xms256M -Xmx2048M";
	
    public ReceiverParameters(String coverageHome) {
    	Objects.requireNonNull(coverageHome);
    	this.coverageHome = coverageHome;
	}

	public String getCoverageHome() {
		return coverageHome;
	}

	public void setCoverageHome(String coverageHome) {
		this.coverageHome = coverageHome;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}

	public String getVmOptions() {
		return vmOptions;
	}

	public void setVmOptions(String vmOptions) {
		this.vmOptions = vmOptions;
	}
}
