/*
 * Prints a question on the console, with any non-empty default, and reads one line from standard
 * input, giving back the default for an empty answer.
 */
package com.fendenor.tafj.locking;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Test {

	public static void main(String[] args) {
	}

	public static String prompt(String sQuestion, String sDefaultValue) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				System.in));
		if ((sDefaultValue != null) && (!sDefaultValue.equals(""))) {
			System.out.println(sQuestion + "(Default : '" + sDefaultValue
					+ "')");
		} else {
			sDefaultValue = "";
			System.out.println(sQuestion);
		}

		try {
			String sAnswer = reader.readLine();
			// At end of input readLine returns null, so this call throws and the catch leads to
			// the empty-string result below.
			if ((sAnswer.equalsIgnoreCase("")) && (sDefaultValue != null)
					&& (!sDefaultValue.equalsIgnoreCase(""))) {
				sAnswer = sDefaultValue;
			}
			return sAnswer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
