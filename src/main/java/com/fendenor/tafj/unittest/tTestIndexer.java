/*
 * Rewrites in place every .tut unit test found under the given paths. main turns each readable
 * path into a file list through a .tut filter and a recursive directory walk. index then loads
 * each file as a tUnitTest and saves it back over the same file.
 */
package com.fendenor.tafj.unittest;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class tTestIndexer {

	public static void main(String[] args) {
		
		if(args.length < 1) {
			System.out.println("Syntax : tTestIndexer <file_or_directory>");
			return;
		}
		ArrayList<File> files = new ArrayList<File>();
		for (String  in : args) {
			File f = new File(in);
			if(f.exists() && f.canRead()) {
				visit(f, files);
			} else {
				try {
					System.out
							.println("Cannot access '" + f.getCanonicalPath()
									+ "'");
				} catch (IOException e) {
					System.out
							.println("Cannot access '" + f.getAbsolutePath()+ "'");
				}
			}
		}
		
		if(files.size() > 0) {

			tTestIndexer indexer = new tTestIndexer();
			indexer.index(files);

		}

	}

	 /**
	  * Directories pass the filter along with .tut files so the walk can descend into them.
	  */
	 static  FileFilter filter = new FileFilter() {
		 
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory() || pathname.getName().endsWith(".tut")) {
				return true;
			}
			return false;
		}
	};

	/**
	 * A plain file is kept only when its name ends in .tut; a directory is expanded through the
	 * filter.
	 */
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
			if(f.getName().endsWith(".tut")) {
			files.add(f);
			}
		}
	}

	/**
	 * Prints a 1-based counter with each file name. When a file fails to load or save, its stack
	 * trace is printed and the loop moves on to the next file.
	 */
	private void index(ArrayList<File> files) {
		int i = 0;
		for (File f : files) {
			System.out.println(++i + " : "+f.getName());
			try {
				tUnitTest t = new tUnitTest(f);
				t.saveAs(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void multiplyTests(ArrayList<File> files) {
		int i = 4;
		String root = "/home/jdoe/workspace_unittest/UnitTests/src/AA.UPDATE.INTEREST.ACCRUALS_";
		while(i<10000) {
		for (File f : files) {
			try {
	            FileChannel in = new FileInputStream(f).getChannel();
	            FileChannel out=  new FileOutputStream(new File(root+i+".tut")).getChannel();
	            out.transferFrom(in, 0, in.size()) ;
	            out.close();
	            in.close();
	            i++;
	        } catch (IOException e1) {
				e1.printStackTrace();
			 }
		}
	  }
		}
}
