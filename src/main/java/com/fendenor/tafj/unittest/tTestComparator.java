/*
 * Finds duplicate .tut unit tests and can delete them. Each path argument is expanded into a list
 * of .tut files. doIt then opens each file, reads only its header and keys it by getUniqueMatch().
 * The first file for a key is kept and any later one is queued for removal. Files are deleted only
 * after the user answers Y at the console prompt.
 */
package com.fendenor.tafj.unittest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class tTestComparator {

	/**
	 * When true, prompt returns the default answer without reading the console.
	 */
	private boolean NOPROMPT = false;

	public static void main(String[] args) {

		if (args.length < 1) {
			System.out.println("Syntax : tTestComparator <file_or_directory>");
			return;
		}
		ArrayList<File> files = new ArrayList<File>();
		for (String in : args) {
			File f = new File(in);
			if (f.exists() && f.canRead()) {
				visit(f, files);
			} else {
				try {
					System.out.println("Cannot access '"
							+ f.getCanonicalPath() + "'");
				} catch (IOException e) {
					System.out
							.println("Cannot access '" + f.getAbsolutePath()
									+ "'");
				}
			}
		}

		if (files.size() > 0) {

			tTestComparator indexer = new tTestComparator();
			indexer.doIt(files);

		}

	}

	/**
	 * Directories pass the filter along with .tut files, so listFiles returns subfolders for the
	 * recursive walk.
	 */
	static FileFilter filter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory() || pathname.getName().endsWith(".tut")) {
				return true;
			}
			return false;
		}
	};

	private static void visit(File f, ArrayList<File> files) {
		if (f.isDirectory()) {
			for (File child : f.listFiles(filter)) {
				if (f.isDirectory()) {
					visit(child, files);
				} else {
					files.add(f);
				}

			}
		} else {
			if (f.getName().endsWith(".tut")) {
				files.add(f);
			}
		}
	}


	private void doIt(ArrayList<File> files) {
		System.out.println("Found " + files.size() + " files to compare ....");
		long startTime = System.currentTimeMillis();
		HashMap<Object,File> found = new HashMap<Object,File>();
		ArrayList<File> toRemove = new ArrayList<File>();
		for (File f : files) {
			try {
				UnitTestInputStream ois = new UnitTestInputStream(f);
				tUnitTestHeader h = ois.getHeader();
				// Which file survives depends on list order: argument order first, then the order
				// listFiles returned. For example, if a.tut and b.tut share a unique match and
				// a.tut comes first, a.tut is kept and b.tut is queued.
				File existingFile = found.get(h.getUniqueMatch());
				if(existingFile != null) {
					// already exists
					toRemove.add(f);
					
				} else {
					found.put(h.getUniqueMatch(), f);
				}
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
				
		}
		System.out.println("Done in "+(System.currentTimeMillis()-startTime)+" ms.");
		System.out.println("Nb Duplicates : " +toRemove.size());
		String toRemove_ans = "";
		// The question is asked again until the answer is Y or N in any case. An empty reply
		// counts as the default Y.
		while (!toRemove_ans.equalsIgnoreCase("Y")
				&& !toRemove_ans.equalsIgnoreCase("N")) {
			toRemove_ans = prompt("Should the duplicates be removed ?", "Y");
		}
		if (toRemove_ans.equalsIgnoreCase("Y")) {
			System.out.println("Removing duplicates ....");
			for(File f : toRemove) {
			f.delete();
			}
			System.out.println("Done.");

		}
	}
	private String prompt(String prompt, String defaut) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FilterInputStream(System.in) {
				@Override
				public void close() {
				}
			}));

			if (NOPROMPT) {
				return defaut;
			}
			// With an empty default only the question is printed; otherwise the default is shown
			// after it.
			if (defaut != null && prompt != null) {
				if (defaut.equals("")) {
					System.out.println(prompt);
				} else {
					System.out.println(prompt + " default : '" + defaut + "'");
				}
			}
			String input = br.readLine();
			// An empty reply returns the default when the default is non-empty. Any exception
			// while reading makes the method return null.
			if (input.equalsIgnoreCase("") && defaut != null
					&& !defaut.equalsIgnoreCase("")) {
				return defaut;
			} else {
				return input;
			}
		} catch (Exception e) {
			return null;
		} finally {
			// Closing this reader leaves System.in open, so a later prompt can still read.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
