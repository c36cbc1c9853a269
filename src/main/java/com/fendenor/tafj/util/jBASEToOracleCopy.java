/*
 * Copies one record between two storage back ends from the console. run takes the file name and
 * record id from the arguments, prompting for any that are missing, then reads the record with
 * jBASEReader, prints it in external form and passes it to OracleWriter. Before each of the two
 * steps, a system property naming an implementation is set.
 */
package com.fendenor.tafj.util;

import com.fendenor.tafj.common.jVar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class jBASEToOracleCopy
{
	private static BufferedReader	reader	= null;

	/**
	 * No constructor
	 */
	private jBASEToOracleCopy()
	{
	};

	public void run(String[] args)
	{
		String sFile = null;
		String sRecord = null;

		// With no arguments both values are prompted for, and with one argument only the record id
		// is. Arguments past the second are ignored.
		if (args.length < 1) {
			sFile = prompt("File Name : ");
			sRecord = prompt("Record ID :");
		} else if (args.length < 2) {
			sFile = args[0];
			sRecord = prompt("Record ID :");
		} else {
			sFile = args[0];
			sRecord = args[1];
		}

		try {
			System.setProperty("temn.tafj.db.implementation", "JediT24Impl");
			jVar rec = new jBASEReader().getRecord(sFile, sRecord);
			System.out.println("jBASE : ");
			System.out.println(rec.toExternalString());
			System.setProperty("tafj.db.implementation", "JediT24JDBCImpl");
			new OracleWriter().setRecord(sFile, sRecord, rec);
			System.out.println("Done !");

		} catch (Exception e) {
			// Any exception from reading or writing ends here, and only its message is printed.
			System.out.println(e.getMessage());
		}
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
		new jBASEToOracleCopy().run(args);
		// Exits with status 0 even when the copy failed in run.
		System.exit(0);
	}

}
