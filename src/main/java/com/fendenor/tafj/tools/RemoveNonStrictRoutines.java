/*
 * Marks routines as removed in a list file. It reads names from a second file, prefixes each
 * matching line of the first file with "Removed (dd.MM.yyyy) ", rewrites the first file in place,
 * and prints how many lines matched. Matching compares whole trimmed lines, and every line written
 * back is trimmed as well.
 */
package com.fendenor.tafj.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RemoveNonStrictRoutines {

	public static void main(String[] args) throws Exception {
		// Exactly two paths are required; any other count prints usage and exits.
		if (args.length != 2) {
			System.out.println("Usage : RemoveNonStrictRoutines <full_path_to_nonStrictRoutines.txt> <full_path_to_routines_to_remove>");
			System.out.println("eg : RemoveNonStrictRoutines " +
				"/home/user/RTCSandbox/Enterprise/dev/tafj/TAFJCompiler/src/main/resources/nonStrictRoutines.txt" +
				" /home/user/Downloads/ExceptionList.csv");
			return;
		}
		File routinesFile = new File(args[0]);
		if (!routinesFile.exists()) {
			System.out.println(routinesFile.getAbsolutePath() + " doesn't exist. Terminating.");
			return;
		}
		File removalFile = new File(args[1]);
		if (!removalFile.exists()) {
			System.out.println(removalFile.getAbsolutePath() + " doesn't exist. Terminating.");
			return;
		}
		
		BufferedReader removalReader = new BufferedReader(new FileReader(removalFile));
		String line = null;
		List listToRemove = new ArrayList();
		while((line = removalReader.readLine()) != null) {
			listToRemove.add(line.trim());
		}
		removalReader.close();
		
		BufferedReader fr = new BufferedReader(new FileReader(routinesFile));
		line = null;
		int i = 0;
		String timeStamp = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		List newList = new ArrayList();
		while((line = fr.readLine()) != null) {
		    line = line.trim();
		    // A line that was already marked no longer equals a bare name, so running the tool
		    // again does not mark it twice.
		    if(listToRemove.contains(line)) {
		        line = "Removed (" + timeStamp + ") " + line;
		        i++;
		    }
		    newList.add(line);
		}
		fr.close();
		
		// The whole file has already been read and closed, which is required because FileWriter
		// truncates it on opening.
		BufferedWriter bw = new BufferedWriter(new FileWriter(routinesFile));
		Iterator iterator = newList.iterator();
		while(iterator.hasNext()) {
		    line = (String) iterator.next();
		    bw.write(line);
		    bw.newLine();
		}
		bw.flush();
		bw.close();
		
		// Counts matched lines, so a name that occurs twice in the routines file counts twice.
		System.out.println("Done for " + i + " routines.");
	}
}
