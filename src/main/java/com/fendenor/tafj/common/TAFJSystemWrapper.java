/*
 * Static shortcuts to the TAFJSystem singleton: property lookup, and initialisation with two null
 * arguments.
 */
package com.fendenor.tafj.common;

public class TAFJSystemWrapper {

    public static String getProperty(String name) {
        return TAFJSystem.getInstance().getProperty(name);
    }
    
    public static void init() {
        TAFJSystem.init(null, null);
    }

}
