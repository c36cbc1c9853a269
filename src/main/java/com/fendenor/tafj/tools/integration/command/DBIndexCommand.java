/*
 * Builds a text script that adds a promoted column and index to a table and rebuilds its view.
 * Command-line arguments fill a PromotedColumn, the connection's JDBCSpecific generates the DDL
 * into it, and the current view definition is read back from the database. Arguments live in the
 * static argsList, so main and execute share them. The finished script, or the part built before
 * an error, is returned as the item's result.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.PromotedColumn;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBIndexCommand {
	
	static final Logger logger = LoggerFactory.getLogger("DBTools");
	/**
	 * Static, so a value set by main or an earlier execute call stays in effect whenever execute
	 * is later passed null, and a non-null args array replaces it for every instance.
	 */
	public static List<String> argsList = null;	
	
	public static void main(String[] args) {
		TAFJSystem.init(args, "RUNTIME");
		DBIndexCommand.argsList = new ArrayList<String>(Arrays.asList(args));
		DBIndexCommand cmd = new DBIndexCommand();
		// Passing null makes execute use the argsList just built from the command line.
		cmd.execute(null);
	}

	public PromotedColumn execute(String[] args) {
		
		if (args != null) {
			DBIndexCommand.argsList = new ArrayList<String>(Arrays.asList(args));
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder();
		PromotedColumn promotedColItem = new PromotedColumn();
		
		try {
			jSession sess = new jSession();
			T24JDBCConnection jdbcConn = sess.getDB().getConductor().getDta().getNonTransactionalConnection(false);
			JDBCSpecific dbSpec = jdbcConn.getDbSpecific();
			
			// The early return skips argument parsing; the finally block still runs but has no
			// statement to close.
			if (dbSpec instanceof H2Specific) {
				promotedColItem.setResult("Command not supported");
				return promotedColItem;
			}
			
			if (argsList != null){
				for (int ai = 0; ai < argsList.size(); ai++) {
					// Position 1 is taken as the index name whatever it holds; every other
					// position, including 0, is matched against KEY= prefixes, and a later
					// duplicate key overwrites an earlier one. For example, X IDX1 TABLENAME=T
					// LENGTH=10 gives index name IDX1, table T and length 10.
					if(ai == 1){
						promotedColItem.setIndexName(argsList.get(ai));
					} else {
						if (argsList.get(ai).startsWith(
								"DATATYPE=")) {
							promotedColItem.setDataType(argsList.get(ai).substring(
									"DATATYPE=".length(), argsList.get(ai).length()));
						}
						if (argsList.get(ai).startsWith(
								"COLNAME=")) {
							promotedColItem.setColName(argsList.get(ai).substring(
									"COLNAME=".length(), argsList.get(ai).length()));
						}								
						if (argsList.get(ai).startsWith(
								"TABLENAME=")) {
							promotedColItem.setTableName(argsList.get(ai).substring(
									"TABLENAME=".length(), argsList.get(ai).length()));
						}
						if (argsList.get(ai).startsWith(
								"ATTRIBUTE=")) {
							// A non-numeric ATTRIBUTE or LENGTH throws NumberFormatException,
							// which the outer catch logs, leaving the returned result empty.
							promotedColItem.setAttribute(Integer.parseInt(argsList.get(ai).substring(
									"ATTRIBUTE=".length(), argsList.get(ai).length())));
						}
						if (argsList.get(ai).startsWith(
								"LENGTH=")) {
							promotedColItem.setLength(Integer.parseInt(argsList.get(ai).substring(
									"LENGTH=".length(), argsList.get(ai).length())));
						}
					}
				}
			}
		
			// The optional create-function, alter, create-index and view-query statements are all
			// read from the item after this call.
			dbSpec.getPromotedColStmts(promotedColItem);
			
			if (promotedColItem.getCreateFunctionStmt() != null) {
				sb.append(promotedColItem.getCreateFunctionStmt()).append('\n').append('\n');
			}
			sb.append(promotedColItem.getAlterStmt()).append('\n').append('\n');
			
			sb.append(promotedColItem.getCreateIndexStmt()).append('\n').append('\n');

			// Each dialect gets its own terminator: a semicolon, a semicolon followed by go, or an
			// @ for DB2Specific; any other JDBCSpecific gets no DROP VIEW line.
			if (dbSpec instanceof OracleSpecific) {
				sb.append("DROP VIEW " + sess.prefixNameView + promotedColItem.getTableName()).append(';').append('\n').append('\n').append('\n');	
			} else if (dbSpec instanceof PostgresqlSpecific) {
				sb.append("DROP VIEW " + sess.prefixNameView + promotedColItem.getTableName()).append(';').append('\n').append('\n').append('\n');	
			} else if (dbSpec instanceof SqlServerSpecific) {
				sb.append("DROP VIEW " + sess.prefixNameView + promotedColItem.getTableName()).append(";\ngo").append('\n').append('\n').append('\n');  
			} else if (dbSpec instanceof DB2Specific) {
				sb.append("DROP VIEW " + sess.prefixNameView + promotedColItem.getTableName()).append(" @ ").append('\n').append('\n').append('\n');
			}
			
			sb.append("--Redefine " + promotedColItem.getColName() + " in this view definition: ").append('\n').append('\n');
			String sql = promotedColItem.getViewStmt();
			
			ps = jdbcConn.prepareStatement(sql);
			// The view query takes one parameter: the view name formed from the session's view
			// prefix plus the table name.
			ps.setString(1, sess.prefixNameView + promotedColItem.getTableName());
			rs = ps.executeQuery();
			
			if (dbSpec instanceof OracleSpecific) {
				
				if (rs.next()) {
					// For OracleSpecific the definition is read as bytes and decoded with the
					// platform default charset, then wrapped in a CREATE VIEW statement; the other
					// dialects append the first column as returned.
					byte[] asBytes = rs.getBytes(1);
					String rpath = new String(asBytes);
					sb.append("CREATE VIEW  " + sess.prefixNameView + promotedColItem.getTableName() + " AS " + rpath).append('\n');
				} 
			} else if (dbSpec instanceof SqlServerSpecific || dbSpec instanceof DB2Specific) {
				
				if (rs.next()) {
					sb.append(rs.getString(1)).append('\n').append('\n');
				}
				if (dbSpec instanceof SqlServerSpecific) {
					sb.append("--View sometimes truncated because of underlying table.  Full defintion found in SQL Server Management Studio by right clicking on view and selecting define").append('\n');
				}
			} else if (dbSpec instanceof PostgresqlSpecific) {
				if (rs.next()) {
					sb.append(rs.getString(1)).append('\n');
				}
			}

		} catch (Exception ex) {
			// Any failure is only logged; the method still returns the script built so far.
			logger.error("Error in executeSQLQueryForCREATEPROMOTEDCOL: ", ex);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
				}
			}
		}

		promotedColItem.setResult(sb.toString());
		return promotedColItem;
	}
}
