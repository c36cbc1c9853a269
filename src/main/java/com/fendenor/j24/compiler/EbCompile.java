package com.fendenor.j24.compiler;

/**
 * Adapter only: a new TAFJ compiler is created per call, so no state is kept between compilations.
 */
public class EbCompile{

	/**
	 * Wrapper delegating to the TAFJ compiler implementation.
	 *   
	 * @param sourceFileName - Name of the BASIC source file
	 */
    public String compile(String sourceFileName)
	{
    	// Delegate to the TAFJ compiler
    	return new com.fendenor.tafj.compiler.EbCompile().compile(sourceFileName); 
	}


}
