/*
 * Carries a compilation outcome: an integer status that can be read and replaced, the markers
 * produced, and a list of class files paired with addClass for adding one more.
 */
package com.fendenor.tafj.common.api;

import java.io.File;
import java.util.List;
import java.util.Vector;

public interface ICompilationResult {

	public int getStatus() ;
	public void setStatus(int status) ;
	public Vector<ICompilationMarker> getMarkers();
	// Deal with the compiled classes
	public List<File> getListClasses();
	public void addClass(File clazz);

}
