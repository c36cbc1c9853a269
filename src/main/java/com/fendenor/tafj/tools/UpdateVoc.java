/*
 * Adds the columns ISREADONLY, ASSOCIATED and PDATEALIAS to the TAFJ_VOC table. perform
 * initialises the runtime and opens a connection. It then reads the JDBC url and driver properties
 * and asks the factory for the matching database helper. It finishes the ALTER TABLE text with a
 * column list for that database, executes it and prints whether it succeeded.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;
import com.fendenor.tafj.dataaccess.JDBCSpecificFactory;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

/**
 * Desktop utility which update the database with new columns in VOC file.
 */
public class UpdateVoc {
	
	private IDataAccessConductor jedi = null;
	private jSession session = null;
	/**
	 * The statement opened here is completed in perform by a column list that ends with the
	 * closing parenthesis. main creates a new instance each run, so the text is appended only
	 * once.
	 */
	private jVar Alterexpr = jVarFactory.get("ALTER TABLE TAFJ_VOC ADD (");
	private String JDBCUrl = null;
	private String driver = null;
	private String sDBName = null;
	
	private void perform(String[] args) {
		
		TAFJSystem.init(args, "RUNTIME");

		if (session == null) {
				session = new jSession();
		}
		jedi = session.getDB().getConductor();
		// the runtime's first connection makes TAFJ_VOC on a new database
		jedi.getConnection();
		JDBCUrl = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url");
		driver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver");
		// The factory picks the database-specific class from the url and the driver.
		JDBCSpecific specific = JDBCSpecificFactory.INSTANCE.getJDBCSpecific(session, JDBCUrl, driver);
		
		// Five databases are recognised, and only SQL Server uses NVARCHAR types. If none matches,
		// sDBName stays null, it prints as "null", and the statement runs with its column list
		// still open.
		if (specific instanceof H2Specific) {
			sDBName = "H2";
			Alterexpr.append("ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70))");
		} else if (specific instanceof OracleSpecific) {
			sDBName = "Oracle";
			Alterexpr.append("ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70))");
		} else if (specific instanceof PostgresqlSpecific) {
			sDBName = "Postgresql";
			Alterexpr.append("ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70))");
		} else if (specific instanceof DB2Specific) {
			sDBName = "DB2";
			Alterexpr.append("ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70))");
		} else if (specific instanceof SqlServerSpecific) {
			sDBName = "SQLServer";
			Alterexpr.append("ISREADONLY NVARCHAR(1), ASSOCIATED NVARCHAR(70), PDATEALIAS NVARCHAR(70))");
		}
		System.out.println("Database : "+sDBName);
		System.out.println("Performing the VOC alteration using : "+Alterexpr.toString());
		// execSql reports success as a boolean; on failure the details are left to the log files.
		if (jedi.execSql(Alterexpr)) {
			System.out.println("TAFJ_VOC Updated successfully!");
		} else {
			System.out.println("TAFJ_VOC updation failed ! Please refer to log files for more details");
		}
		
	}
	
	public static void main(String[] args)
	{
		new UpdateVoc().perform(args);
	}
	

}
