package com.fendenor.tafj.common.os;

/**
 * Deliver OS,Shell specific configuration properties
 * 
 */
public class Config {

}
