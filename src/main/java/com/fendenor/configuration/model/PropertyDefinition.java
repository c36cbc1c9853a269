package com.fendenor.configuration.model;

/**
 * Definition of a configuration property: its key, default value and flags.
 */
public interface PropertyDefinition {

	String getKey();

	String getDescription();

	Category getCategory();

	boolean isImmutable();

	boolean isInternal();

	boolean isProduction();

	String getDefaultValue();

	boolean isEncrypted();

	boolean isDeprecated();
}
