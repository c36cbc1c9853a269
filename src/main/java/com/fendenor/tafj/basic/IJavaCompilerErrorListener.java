/*
 * Declares a callback receiving one compiler output line, its BasicFile and line number.
 */
package com.fendenor.tafj.basic;

import com.fendenor.tafj.common.BasicFile;

public interface IJavaCompilerErrorListener {
	void errorOccured(String compilerOutputLine, BasicFile file, int lineNumber);
}
