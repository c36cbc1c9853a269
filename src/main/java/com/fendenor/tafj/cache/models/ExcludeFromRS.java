/*
 * Marker annotation for fields, kept at runtime so reflection can see it; it has no elements.
 */
package com.fendenor.tafj.cache.models;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcludeFromRS {

}
