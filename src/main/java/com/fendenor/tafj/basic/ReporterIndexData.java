/*
 * Serializable holder of one file's name, a grammar number and four flags, starting null, -1 and
 * false.
 */
package com.fendenor.tafj.basic;

import java.io.Serializable;

public class ReporterIndexData implements Serializable {

private static final long serialVersionUID = -8562192416429954013L;
	
	String nameBasicFile  = null;
	int grammarUsed = -1;

	boolean withWarning = false;
		
	boolean withError = false;
	boolean withFatal = false;
	
	boolean noCompilation = false;


}
