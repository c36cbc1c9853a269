/*
 * Declares an empty public class, which Java gives only an implicit no-argument constructor.
 */
package com.fendenor.tafj.runtime.statements;

public class jChannelClient 
{
    
}
