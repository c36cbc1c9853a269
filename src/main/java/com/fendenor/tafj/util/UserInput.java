/*
 * Console prompting: input forwards to prompt, which prints a title with its default and reads one
 * line from standard input.
 */
package com.fendenor.tafj.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketException;

public class UserInput {

	public static String input(String Title, String defaultValue) {
		return (prompt(Title, defaultValue));
	}

	public static String prompt(String title, String defaultValue) {
		String input;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		if ((defaultValue != null) && !defaultValue.equals("")) {
			// Titles containing "password" in any case show one star per character of the default,
			// e.g. "abc" formats as "%03d" to "000" and then "***".
			if (title.toLowerCase().contains("password")) {
				String stars = String.format("%0" + defaultValue.length() + "d", 0).replace("0", "*");
				System.out.println(title + "(Default : '" + stars + "')");
			} else {
				System.out.println(title + "(Default : '" + defaultValue + "')");
			}
		} else {
			defaultValue = "";
			System.out.println(title);
		}

		try {
			input = in.readLine();
			// An empty line returns the default; any other line is returned as typed. A closed
			// socket ends the process, and other errors are printed before "" is returned.
			if (input.equalsIgnoreCase("") && (defaultValue != null) && !defaultValue.equalsIgnoreCase("")) {
				return (defaultValue);
			} else
				return (input);
		} catch (SocketException e) {
			System.out.println("Socket closed");
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
