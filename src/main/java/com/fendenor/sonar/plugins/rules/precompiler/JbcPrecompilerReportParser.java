/*
 * Reads the issues and metrics a build left for one component from a serialized report file. The
 * file must deserialize to a Vector of strings; issue lines become JbcPrecompilerIssue objects as
 * in the invoker, and the first metric line sets the rating, executable-line and comment-line
 * counts the getters return. Those counts keep their earlier values, zero on a new parser, when
 * the file, vector or metric line is missing.
 */
package com.fendenor.sonar.plugins.rules.precompiler;

import com.fendenor.sonar.plugins.api.JbcIssue;
import com.fendenor.sonar.plugins.proxy.MARKER_TYPE;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * Parser for JBC Precompiler issues produced as part of a build process.
 */
public class JbcPrecompilerReportParser {

	private static final Logger LOGGER = Loggers.get(JbcPrecompilerReportParser.class);
	
  	private int rating, executableLines, commentLines;
  	
	public List<JbcIssue> getIssuesForFileFromReport(String reportPath, String componentName) {
		List<JbcIssue> issues = new ArrayList<JbcIssue>();
		
		LOGGER.debug("Processing  issue checking from component build report for {}", componentName);
		
		// For reportPath "/r" and component "A.B" the file read is /r/A.B.ser; a missing file
		// gives an empty list.
		File reportFile = new File(reportPath, componentName + ".ser");
		if (reportFile.exists()) {
			try (ObjectInputStream inputStream = openReport(reportFile)) {
				@SuppressWarnings("unchecked")
				Vector<String> vt = (Vector<String>) inputStream.readObject();
				if (vt != null) {
		            try {
						for (Object precompilerIssue : vt) {
							String issue = precompilerIssue.toString();
				    		if (issue.contains(MARKER_TYPE.SONAR_METRIC.name())) continue;
				            LOGGER.debug("Found precompiler issue   {}", issue);
				            
				            JbcIssue jbcIssue = new JbcPrecompilerIssue(issue);
				            if (jbcIssue.getRuleKey() != null)
				            	issues.add(jbcIssue);
				            else
				            	LOGGER.warn("JbcIssuesLoaderSensor - unable to parse precompiler issue: {}", precompilerIssue.toString());
						}	
						// The text between the first and second colon is split on "#", so a piece
						// "7#120#30" gives rating 7, 120 executable lines and 30 comment lines; a
						// parse failure is logged and the first pass's issues are still returned.
						for (Object precompilerIssue : vt) {
							String metric = precompilerIssue.toString();
				    		if (metric.contains(MARKER_TYPE.SONAR_METRIC.name())) {
				    			String[] p = precompilerIssue.toString().split(":");
				    			String[] params = p[1].split("#"); 
				    			
				    			rating=Integer.valueOf(params[0]);	
				    			executableLines=Integer.valueOf(params[1]);
				    			commentLines=Integer.valueOf(params[2]);
								break;
				    		}
						}	
					} catch(Exception e) {
				    	LOGGER.error("JbcIssuesLoaderSensor - invoking JBC precompiler", e);
					}
					inputStream.close();
				}
			} catch (Exception e) {
				// Open and read failures, including a class rejected by openReport, are logged and
				// the list gathered so far is returned.
				LOGGER.error("Error reading object stream for report {}", componentName);
			}
		}
		
		return issues;
	}

	/**
	 * Only Vector, String and Object[] (the array a Vector keeps its elements in) may be resolved;
	 * any other class name fails with InvalidClassException before that class is loaded.
	 */
	private static ObjectInputStream openReport(File reportFile) throws IOException {
		return new ObjectInputStream(new FileInputStream(reportFile)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(Vector.class.getName())
						&& !name.equals(String.class.getName())
						&& !name.equals(Object[].class.getName())) {
					throw new InvalidClassException(name, "Unexpected class in report");
				}
				return super.resolveClass(desc);
			}
		};
	}
	/**
	 * Return the rating read from the metrics entry of the report.
	 */
	public int getRating() { return rating;}
	
	/**
	 * Return the executable line count read from the metrics entry of the report.
	 */
	public int getExecutableLines() { return executableLines; }
	
	public int getCommentLines() { 
		return commentLines;
	}
}
