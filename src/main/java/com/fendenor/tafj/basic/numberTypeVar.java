/*
 * Holds three public counters, all starting at zero, for constants, array variables and variables.
 */
package com.fendenor.tafj.basic;

class numberTypeVar {

    public int iVar = 0; // constant
    public int iArray = 0; // array-variable/column/row
    public int iMutan = 0; // variable

}
