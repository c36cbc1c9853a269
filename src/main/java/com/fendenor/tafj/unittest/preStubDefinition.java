/*
 * Holds a stub definition for one test as its own clones of the jVar values, so later changes to
 * the caller's variables do not alter it.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.jVar;

class preStubDefinition {

	final jVar name;
	final jVar nbParams;
	final jVar paramsIn;
	final jVar paramsOut;
	final jVar outError;
	final int testNo;

	preStubDefinition(int testNo,jVar name, jVar nbParams, jVar paramsIn,
			jVar paramsOut, jVar outError) {
		this.name = (jVar) name.clone();
		this.nbParams = (jVar) nbParams.clone();
		this.paramsIn = (jVar) paramsIn.clone();
		this.paramsOut = (jVar) paramsOut.clone();
		this.outError = (jVar) outError.clone();
		this.testNo = testNo;
	}

	/**
	 * Equality looks only at name, parameter count and input parameters. paramsOut, outError and
	 * testNo are ignored, so definitions from different tests with the same inputs compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof preStubDefinition) {
			preStubDefinition comp = (preStubDefinition) o;
			if (!name.toString().equals(comp.name.toString())) {
				return false;
			}
			if (!nbParams.toString().equals(comp.nbParams.toString())) {
				return false;
			}
			if (!paramsIn.toExternalString().equals(
					comp.paramsIn.toExternalString())) {
				return false;
			}
			return true;
		}
		return false;
	}
}
