/*
 * Writes the serialization stream header only on the first writeStreamHeader call of each
 * instance, and prints a marker line when it does.
 */
package com.fendenor.tafj.common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class AppendableObjectOutputStream extends ObjectOutputStream {

	/**
	 * This field has no initializer, so the true set during the super constructor's header call is
	 * kept after construction.
	 */
	boolean bStarted;
	
    public AppendableObjectOutputStream(OutputStream out) throws IOException {
        super(out);      
    }

    @Override
    protected void writeStreamHeader() throws IOException {
    	if (!bStarted) {
    		System.out.println("---------- Write Stream Header .......");
    		super.writeStreamHeader();
    		bStarted = true;
    	}
    }
}
