package com.fendenor.tafj.component;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class SimpleFileFinder {
			
	/**
	 * Shared instance; the class keeps no state, so one is enough.
	 */
	public static SimpleFileFinder INSTANCE = new SimpleFileFinder();
	
	private SimpleFileFinder() {
		
	}
	
	/**
	 * return all files found matching the input filter from the parent of the input File
	 * 
	 * @param file the file to look in the parent
	 * @param filter the filter
	 * @return the files found
	 */
	public File[] findFilesFromParent(File file, FilenameFilter filter) {
		ArrayList<File> a = new ArrayList<File>();
		// The search starts at the parent directory, so it also covers the given file's siblings
		// and everything below them.
		findFile(file.getParentFile(),filter, a);
		return a.toArray(new File[0]);
	}
	
	/**
	 * return the first file found matching a domain name from the parent of the input
	 * 
	 * @param file the file to look in the parent
	 * @param sDomain the domain name to find
	 * @return the file found, null if none
	 */
	public File findFileFromParent(File file, final String sDomain) {
	    FilenameFilter filter = new FilenameFilter() {
	           @Override
	           public boolean accept(File dir, String name) {
	               return (name.equals(sDomain));
	           }
	       };
		// Passing null as the list makes findFile stop at the first match it meets in
		// directory-listing order.
		return findFile(file.getParentFile(),filter, null);
	}

	
	/**
	 * Recursively searches the file tree for files accepted by the filter.
	 * 
	 * @param file the starting point
	 * @param filter the filter to select files
	 * @param aFile optional, null or the array of the file found
	 * @return one file, null if not found or if aFile not null
	 */
	private File findFile(File file, FilenameFilter filter, ArrayList<File> aFile) {
		// Directories themselves are never offered to the filter; only plain files can match. If
		// listFiles returns null, for example on an unreadable directory, the loop throws.
		if(file.isDirectory()) {
			for(File fileSon : file.listFiles()) {
				File fileCandidate = findFile(fileSon,filter,aFile);
				if(fileCandidate!=null) {
					// In first-match mode the result is passed straight up. In collect mode the
					// match was already added deeper down and null was returned, so nothing is
					// added twice.
					if(aFile==null) {
						return fileCandidate;
					}
					aFile.add(fileCandidate);
				}
			}
		} else {
			if(filter.accept(file,file.getName())) {
				if(aFile==null) {
					return file;
				}
				aFile.add(file);
			}
		}
		return null;
	}
}
