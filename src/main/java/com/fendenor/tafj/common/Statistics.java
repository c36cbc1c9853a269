/*
 * Serializable class with no fields or methods, so it carries no state.
 */
package com.fendenor.tafj.common;

import java.io.Serializable;

public class Statistics implements Serializable
{

}
