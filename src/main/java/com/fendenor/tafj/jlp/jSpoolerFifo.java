package com.fendenor.tafj.jlp;

/**
 * The Class jSpoolerFifo.
 */
public class jSpoolerFifo {

}
