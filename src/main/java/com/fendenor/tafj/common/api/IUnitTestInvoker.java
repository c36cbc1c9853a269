package com.fendenor.tafj.common.api;

import java.io.File;

/**
 * Reads unit test files into an IUnitTestCall, a string or a description, and renders a BASIC
 * form.
 */
public interface IUnitTestInvoker {
	public String toString(File unitTest);
	
	public String toBASIC();

	public IUnitTestCall getUnitTest(File unitTestFile);
	
	public String getDescription(File unitTest);
}
