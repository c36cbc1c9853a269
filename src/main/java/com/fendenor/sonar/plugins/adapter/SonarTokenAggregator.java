/*
 * Supplies a token iterator for one input file.
 */
package com.fendenor.sonar.plugins.adapter;

import org.sonar.api.batch.fs.InputFile;

public interface SonarTokenAggregator {
	
	SonarTokenIterator getSonarTokenIteratorForFile(InputFile file);
	
}
