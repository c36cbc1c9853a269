/*
 * Declares two operations: one builds a map of string lists from a jar file, and the other derives
 * a new map from such a map.
 */
package com.fendenor.tafj.tools;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IDependencyAnalyser {
	
	Map<String,List<String>> getDependencies(File jarFile);
	
	Map<String, List<String>> getReverseDependencies(Map<String,List<String>> dependencyMap);

}
