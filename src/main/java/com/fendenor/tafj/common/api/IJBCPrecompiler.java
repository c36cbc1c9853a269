package com.fendenor.tafj.common.api;

import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

/**
 * Precompiles a named source stream into markers and can separately collect Sonar issues as
 * markers. After a run it reports a rating and counts of executable and comment lines. Directory
 * contents, strict mode and a Sonar report path are set beforehand, isAvailable tells whether it
 * can be used, and destroy releases it.
 */
public interface IJBCPrecompiler {

	public boolean isAvailable();

	public Vector<ICompilationMarker> precompile(String fileName, InputStream source);

	public Vector<ICompilationMarker> getSonarIssues(String fileName, InputStream source);

	public void setDirectoryContents(String[] directoryContents);

	public void setStrictMode(boolean strict);
	
	public int getRating();
	
	public int getExecutableLines();
	
	public int getCommentLines();

	public void destroy();
	
	/**
	 * Rules keyed by integer, each with an array of strings.
	 */
	public Map<Integer, String[]> getPrecompilerRules();

	public void setSonarReportPath(String sonarPath);
}
