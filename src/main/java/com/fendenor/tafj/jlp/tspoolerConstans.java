package com.fendenor.tafj.jlp;

/**
 * The spooler constants.
 */
public interface  tspoolerConstans {

}
