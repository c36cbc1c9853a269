/*
 * Mutable line position passed between parser blocks so each can record and advance the current
 * source line.
 */
package com.fendenor.tafj.component.parser;

public class LineCounter {
    public int lineNo = 0;

    public void inc() {
        this.lineNo++;
    }

    public void dec() {
        this.lineNo--;
    }

    public void reset() {
        this.lineNo = 0;
    }

    public int toInt() {
        return this.lineNo;
    }

}
