/*
 * Groups three public int counters, each set to zero by the constructor.
 */
package com.fendenor.tafj.basic.ui;

class numberTypeVar {
	public int iVar;
	public int iArray;
	public int iMutan;
	
	public numberTypeVar() {
		iVar = 0;
		iArray = 0;
		iMutan = 0;
	}
}
