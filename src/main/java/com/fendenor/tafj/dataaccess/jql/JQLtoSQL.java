/*
 * Converts a JQL statement into a JQLtoSQLResult by running JQL2SQLCompiler with the session,
 * connection and database specifics. The input and result are logged at debug level, and any
 * parser or lexer failure is logged with the statement before being rethrown unchanged.
 */
package com.fendenor.tafj.dataaccess.jql;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.jql.JQL2SQLCompiler;

public class JQLtoSQL {

	static final Logger logger = LoggerFactory.getLogger("DATABASE");

	private static String correctJQLExpression(String jqlStatement) {
		return jqlStatement;
	}
	
	public static JQLtoSQLResult convertWithParser(jSession _session, String jqlStatement, T24JDBCConnection conn, JDBCSpecific dbSpecifics) throws Exception {
		
    	// The level check avoids building the message string when debug logging is off.
    	if (logger.isDebugEnabled()) {
    		logger.debug("JQL2SQL JQL : " + jqlStatement);
    	}
    	
    	JQLtoSQLResult jqlcresult = null;
    	
    	try {
    		jqlcresult = new JQL2SQLCompiler(_session, conn, dbSpecifics).doIt(jqlStatement);
    		
    		if (logger.isDebugEnabled()) {
    	    	logger.debug("JQL2SQL : " + jqlcresult);
    		}

    	} catch (Exception e) {
    		logger.error("JQL2SQL Parser/Lexer error. JQL : '" + jqlStatement + "'", e);
    		// Rethrowing keeps the failure visible to callers after it has been logged with the
    		// offending statement.
    		throw e;
    	}
    	
    	return jqlcresult;
	}
}
