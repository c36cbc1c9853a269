/*
 * Finds the tables flagged right-justified in TAFJ_VOC and reports each one that holds a RECID
 * which cannot be parsed as a number. Queries go through DBToolsCommandImpl, whose result lists
 * hold a header first, a status last and the data rows in between. Each offending table gets one
 * line in log/DBIntegrityCheck.txt under the home directory and on standard error, followed by a
 * summary count. The command is terminated on the early return, on a write failure and at the
 * normal end.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.api.DBToolsCommandImpl;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBIntegrityCheck {

	public static void main(String[] args) throws IOException{
		new DBIntegrityCheck().doIt(args);
		
	}

	private void doIt(String[] args) throws IOException {
		// The command-line arguments go to the runtime set-up, which supplies the JDBC URL and
		// home directory printed below.
		TAFJSystem.init(args, "DATABASE");
		System.out.println("Running DBIntegrityCheck on database " + TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url") );
		System.out.println("TAFJ_HOME is " + TAFJSystem.getInstance().getHome());
		System.out.println("It will check whether a table marked as right justified in TAFJ_VOC contains a non numeric RECID");
		System.out.println("You could find your integrity test result under " + TAFJSystem.getInstance().getHome() + "/log/DBIntegrityCheck.txt");
		IDBToolsCommand cmd = new DBToolsCommandImpl();
		String sqlForRetrieveRightJustifiedTableFileName = "SELECT ORCLFILENAME FROM TAFJ_VOC WHERE ISRIGHTJUSTIFIED='Y'";
		List<IDBToolsResult> result = cmd.execute(IDBToolsCommand.DBToolsCommandEnum.SQLCommand, sqlForRetrieveRightJustifiedTableFileName);
		List<String> tableList = new ArrayList<String>();
		//the first response value is the headers of the response, and the last is the response status
		for(int i=1; i<=result.size()-2; i++){
			// Only the first column, ORCLFILENAME, of each data row is kept.
			tableList.add(result.get(i).getColumns().get(0));
		}
		// Only checked when the JVM runs with assertions enabled.
		assert tableList.size() == result.size()-2;
		System.out.println(tableList.size() + " tables are marked as RIGHT JUSTIFIED IN TAFJ_VOC");
		if(tableList.isEmpty()){
			//no table with a right justified RECID
			cmd.terminate();
			return;
		}
		BufferedWriter out = null;
		try{
			// The log directory under the home must already exist, or the IOException is rethrown
			// and nothing is written.
			FileWriter fstream = new FileWriter(TAFJSystem.getInstance().getHome() + "/log/DBIntegrityCheck.txt");
			out = new BufferedWriter(fstream);
			int problemCount = 0;
			for(String tableFileName : tableList){
				String sql = "SELECT RECID FROM " + tableFileName;
				List<IDBToolsResult> recIdResult = cmd.execute(IDBToolsCommand.DBToolsCommandEnum.SQLCommand, sql);
				// A size above 2 means at least one data row sits between the header and the
				// status.
				if(recIdResult != null && recIdResult.size()>2){
					for(int i=1;i<=recIdResult.size()-2;i++){
						try{
							 // parseDouble accepts forms such as "00123", "1e3" or surrounding
							 // spaces, so only text like "A1" counts as non-numeric.
							 Double.parseDouble(recIdResult.get(i).getColumns().get(0));
						}catch(NumberFormatException e){
							String err = recIdResult.get(i).getColumns().get(0) + " isn't a number in table " + tableFileName;
							out.write(err);
							out.newLine();
							System.err.println(err);
							problemCount++;
							// Stops at the first bad RECID, so problemCount counts tables, not
							// records.
							break;
						}
					}
					
				}
			}
			if(problemCount > 0){
				String err = problemCount + " tables are rightjustified with non numeric RECID";
				System.err.println(err);
				// The summary is written without a trailing newline.
				out.write(err);
			}
		}catch(IOException io){
			System.err.println("Unable to write " + TAFJSystem.getInstance().getHome() + "/log/DBIntegrityCheck.txt : " + io.getMessage());
			cmd.terminate();
			// The command is terminated before the IOException is rethrown to the caller.
			throw io;
		}finally{
			if(out != null){
				out.close();
			}
		}
		
		// Not reached when an IOException escapes, including one from close in finally.
		cmd.terminate();
	}

}
