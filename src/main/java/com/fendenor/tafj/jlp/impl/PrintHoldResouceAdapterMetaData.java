package com.fendenor.tafj.jlp.impl;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * Describes the print hold resource adapter (the same values as its META-INF/ra.xml). Its
 * connections offer the hold report methods only, no CCI interactions.
 */
public class PrintHoldResouceAdapterMetaData implements ResourceAdapterMetaData {

	/**
	 * Also reported as the EIS product version of every managed connection, so changing it changes
	 * both.
	 */
	static final String VERSION = "1.0";

	public String getAdapterVersion() {
		return VERSION;
	}

	public String getAdapterVendorName() {
		return "com.fendenor";
	}

	public String getAdapterName() {
		return "Print hold resource adapter";
	}

	public String getAdapterShortDescription() {
		return "Stores held print reports through the SFTP or JackRabbit print hold plug-ins";
	}

	public String getSpecVersion() {
		return "1.7";
	}

	public String[] getInteractionSpecsSupported() {
		// Empty because no CCI interaction specs exist; the three supports methods return false to
		// match.
		return new String[0];
	}

	public boolean supportsExecuteWithInputAndOutputRecord() {
		return false;
	}

	public boolean supportsExecuteWithInputRecordOnly() {
		return false;
	}

	public boolean supportsLocalTransactionDemarcation() {
		return false;
	}
}
