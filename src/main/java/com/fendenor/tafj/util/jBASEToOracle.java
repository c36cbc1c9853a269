/*
 * Console entry point: main creates the object and calls run, whose body is empty. prompt prints a
 * question and reads one line from standard input through a reader created on first use; it
 * returns null on an I/O error or at end of input.
 */
package com.fendenor.tafj.util;

import com.fendenor.tafj.runtime.jRuntimeAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class jBASEToOracle extends jRuntimeAPI
{
	private static BufferedReader	reader	= null;

	/**
	 * No constructor
	 */
	private jBASEToOracle()
	{
	};

	public void run(String[] args)
	{
	}

	private static String prompt(String question)
	{
		String sResponse;

		if (reader == null) {
			reader = new BufferedReader(new InputStreamReader(System.in));
		}

		System.out.println(question);

		try {
			sResponse = reader.readLine();
		} catch (IOException e) {
			sResponse = null;
		}

		return sResponse;
	}

	public static void main(String[] args)
	{
		new jBASEToOracle().run(args);
	}

}
