package com.fendenor.tafj.basic.intern;

import java.io.Serializable;

/**
 * Location (file, line, column) and message of an element of the code
 */

public class WhereData implements Serializable {

    private static final long serialVersionUID = 4794901832969160973L;

    public String nameFile;
    public int line;
    public int column;
    public String message;
    public boolean useAsArray;

    /**
     * Constructor, not used as array
     * 
     * @param file
     * @param l
     * @param c
     * @param var
     */
    public WhereData(String file, int l, int c, String var) {
        message = var;
        nameFile = file;
        line = l;
        column = c;
        useAsArray = false;
    }

    /**
     * Constructor
     * 
     * @param file
     * @param l
     * @param c
     * @param var
     * @param asArray
     */
    public WhereData(String file, int l, int c, String var, boolean asArray) {
        message = var;
        nameFile = file;
        line = l;
        column = c;
        useAsArray = asArray;
    }

    /**
     * Get Data message type
     * 
     * @return message
     */
    public String getDescription() {
        return message;
    }

    /**
     * 
     * Line where the element is defined
     * 
     * @return the line.
     */
    public int getLine() {
        return line;
    }

    /**
     * For printing
     * 
     * @return outLine
     */
    public String getOutline() {
        StringBuilder outLine = new StringBuilder();
        outLine.append("-> ");
        outLine.append(line);
        return outLine.toString();
    }

}
