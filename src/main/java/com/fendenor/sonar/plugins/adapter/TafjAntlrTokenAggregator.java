/*
 * Opens the file's input stream, wraps it in the lexer and returns an iterator over the file's
 * tokens.
 */
package com.fendenor.sonar.plugins.adapter;

import com.fendenor.tafj.basic.SonarBasicLexer;

import java.io.IOException;

import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class TafjAntlrTokenAggregator implements SonarTokenAggregator {
	
	private static final Logger LOG = Loggers.get(TafjAntlrTokenAggregator.class);

	@Override
	public SonarTokenIterator getSonarTokenIteratorForFile(InputFile file) {
		SonarTokenIterator sonarTokenIterator = null;
		try {
			SonarBasicLexer lexer = new SonarBasicLexer(file.inputStream());
			sonarTokenIterator = new TafjAntlrTokenIterator(lexer);
		} catch (IOException e) {
			LOG.error("SonarTokenIterator file not found for " + file.filename());
		}
		return sonarTokenIterator;
	}
}
