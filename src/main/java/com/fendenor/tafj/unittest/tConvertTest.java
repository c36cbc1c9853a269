/*
 * Command-line tool that loads one .tut unit test and converts it into a target file.
 */
package com.fendenor.tafj.unittest;

import java.io.File;
import java.io.IOException;

public class tConvertTest {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Syntax : tConvertTest <file.tut> [<new File.tut>]");
			System.exit(0);
		}
		// The target defaults to the source path, so with a single argument the file is converted
		// in place.
		String targetName = args[0];
		if(args.length > 1) {
			targetName = args[1];
		}

		File f = new File(args[0]);

		if (!f.exists() || !f.canRead()) {
			System.out
					.println("File '" + args[0] + "' cannot be read or doesn't exists.");
			System.exit(0);
		}

		try {
			tUnitTest t = new tUnitTest(f);

			File target = new File(targetName);
			t.convert(target);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
