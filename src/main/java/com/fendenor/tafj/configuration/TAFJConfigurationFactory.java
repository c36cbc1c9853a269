/*
 * Static factory that returns a new MultiTenantConfiguration when the tafj.multitenant system
 * property is present, and a new TAFJConfiguration otherwise. Both flags hold true if the property
 * exists with any value, and are read once and cached, so later changes to system properties have
 * no effect.
 */
package com.fendenor.tafj.configuration;

public class TAFJConfigurationFactory {
	
	/**
	 * Null until the first check.
	 */
	private static Boolean isMultiTenant;
	private static Boolean isMicroEE;

	public static TAFJConfiguration getConfiguration() {
		if(isMultitenant()) 
			return getMultiTenantConfiguration();

		return getTAFJConfiguration();
	}

	public static TAFJConfiguration getTAFJConfiguration() {
		return new TAFJConfiguration();
	}

	public static MultiTenantConfiguration getMultiTenantConfiguration() {
		return new MultiTenantConfiguration();
	}
	
	public static boolean isMultitenant(){
		if (isMultiTenant == null) {
			isMultiTenant = (System.getProperty(TAFJConfiguration.KEY_PROP_MULTITENANT) != null);
		}
		return isMultiTenant;
	}

	public static boolean isMicroEE(){
		if (isMicroEE == null) {
			isMicroEE = (System.getProperty(TAFJConfiguration.KEY_PROP_MICRO_EE) != null);
		}
		return isMicroEE;
	}

}
