/*
 * Loads one .tut unit test and saves it to the source's absolute path with "_new" appended; for
 * example, /t/x.tut is written as /t/x.tut_new.
 */
package com.fendenor.tafj.unittest;

import java.io.File;
import java.io.IOException;

public class tTestLoadAndSave {

	public static void main(String[] args) {
		if(args.length < 1) {
			System.out.println("Syntax : tTestLoadAndSave <file.tut>");
			System.exit(0);
		}
		File f = new File(args[0]);
		if(!f.exists() || !f.canRead()) {
			System.out.println("Syntax : tTestLoadAndSave <file.tut>");
			System.exit(0);
		}
		try {
			new tUnitTest(f).saveAs(new File(f.getAbsoluteFile()+"_new"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
