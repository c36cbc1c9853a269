/*
 * Holds one function definition in public fields: its name, the allowed range of argument counts,
 * a return type code, a position value and a fill string, all set by one of two constructors.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;

/**
 * Definition of a function: name, argument limits and return type
 */
public class jFunctions implements Serializable {

    private static final long serialVersionUID = 8796266061366146957L;

    public String name = "";

    public int minArgs = 0;

    public int maxArgs = 0;

    public int returnType = 0;

    public int pos = 0;

    /**
     * Stays empty when the five-argument constructor is used; only the six-argument constructor
     * sets it.
     */
    public String fill = "";

    /**
     * Constructor
     */
    public jFunctions(String name, int minArgs, int maxArgs, int returnType, int posNull) {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.returnType = returnType;
        this.pos = posNull;

    }

    /**
     * Constructor
     */
    public jFunctions(String name, int minArgs, int maxArgs, int returnType, String fill, int posNull) {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.returnType = returnType;
        this.fill = fill;
        this.pos = posNull;

    }
}
