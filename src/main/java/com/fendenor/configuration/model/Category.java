package com.fendenor.configuration.model;

/**
 * Area of the product a configuration property belongs to.
 */
public enum Category {
	/**
	 * Each PropertyDefinition reports exactly one of these through getCategory.
	 */
	APPSERVER, CACHE, COMPILER, COMPONENT, DATABASE, DB2, JIMI, LOCKING, LOGGER, MONITOR, ORACLE, PACKAGER, PRINTER,
	RUNTIME, UTF
}
