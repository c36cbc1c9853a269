/*
 * Wraps a PrintStream as a PrintWriter with the caller's auto-flush setting; jScreen builds one
 * over System.out with flushing on.
 */
package com.fendenor.tafj.runtime.statements;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.PrintStream;
import java.io.PrintWriter;

public class jWriter extends PrintWriter {
	    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	    public jWriter(PrintStream out, boolean autoFlush) {
	        super(out, autoFlush);
	    }
}
