/*
 * Shared singleton definition named "mml" whose classes Integer, string and Boolean match the
 * names Property.isPrimitive treats as primitive.
 */
package com.fendenor.tafj.component;

/**
 * Definition of Native
 */

public class ComplexNative extends ComplexDefinition {

    public static final ComplexNative INSTANCE = new ComplexNative();

    private ComplexNative() {
        super.setName("mml");
        super.addClass().setName("Integer");
        super.addClass().setName("string");
        super.addClass().setName("Boolean");
    }
}
