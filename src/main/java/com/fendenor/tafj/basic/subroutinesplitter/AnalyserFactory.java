package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.tafj.basic.Analyser;

import java.io.File;

/**
 * Generate analyser from Basic file. <br>
 * While it can be counter-intuitive, for modularisation and good software
 * engineering AnalyserFactory is implemented as an independent class (and not
 * as an inner class). <br>
 * However, AnalyserFactory is kept as an Interface to let any JBC/Basic parser
 * to provide its own implementation of the Analyser/Parser. <br>
 * In short, you can plug your own JBC/Basic Parser.
 */
public interface AnalyserFactory {

	/**
	 * Parse basicFile and generate the corresponding analyser.
	 * 
	 * @param basicFile
	 * @return Analyser corresponding to <source>basicFile</source>
	 */
	public Analyser createAnalyser(File basicFile);

}
