/*
 * Interprets one command line typed into a database tools console and returns its output as rows
 * of cells, gathered with prepareResult and emitted by flushResult. execute rebuilds the line from
 * its arguments, then picks a branch: help text, commit or rollback on the session connection, a
 * column description, promoted-column and extended-index keywords handed to DBIndexCommand or
 * DBExtIndexCommand, or otherwise raw SQL run through a JDBC Statement. Query results go through
 * parseRS, which decodes XMLRECORD columns when the queried table resolves in the VOC.
 * setUpSession and setParentConsole must both be called before execute, since the session and
 * console are used without null checks.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.PromotedColumn;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.io.FileNotFoundException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * SQLCommand executes a classic SQL command on current JDBC connection
 */
public class SQLCommand  extends LoggableCommand implements DBToolsCommand
{
    
    /**
     * Console that supplies the fetch limit and holds the exit-warning flag; stays null until
     * setParentConsole is called.
     */
    private IDBToolsConsole m_ParentConsole;
    /**
     * Session set by setUpSession; every connection, VOC lookup and driver choice in this class is
     * reached through it.
     */
    jSession jses;
    
    private static final String XMLRECORD = "XMLRECORD";
    private static final String FROM = "FROM";
    private static final String DESCRIBE = "DESCRIBE";
    /**
     * Keyword for the promoted-column script command handled by createIndex, not the CREATEPCOLUMN
     * keyword below.
     */
    private static final String CREATEINDEX = "CREATE-PROMOTED-COL"; 
    private static final String CREATEEXTINDEX = "CREATE-EXTINDEX";
    private static final String LISTEXTINDEX = "LIST-EXTINDEX";
    private static final String DELETEEXTINDEX = "DELETE-EXTINDEX";
    /**
     * The trailing space is part of the match, so this keyword only matches when at least one
     * argument follows it.
     */
    private static final String CREATEPCOLUMN = "CREATE-PCOLUMN ";

    /**
     * Used both to detect count queries in parseRS and as the header cell printed for them.
     */
    private static final String COUNT = "COUNT(*)";
    
    private static final String COMMIT = "COMMIT";
    private static final String ROLLBACK = "ROLLBACK";

    // Escaped forms of * as passed from the Windows and Unix shells, both are translated back to *
    private static final String SELECT_ALL_WIN = "\\\\*";
    private static final String SELECT_ALL_UX = "\\*";
    
    private static final String helpArgs = "--help";

    /**
     * SQL failures are logged to the DATABASE logger as well as shown to the user.
     */
    final Logger logger = LoggerFactory.getLogger("DATABASE");
    
    /**
     * Defaults to false; it only decides which promoted-column commands help() lists.
     */
    private boolean displayPACSTooling = TAFJSystem.getInstance().getProperty("temn.tafj.dbtools.display.pacs.tooling.usage", false);
    
    /**
     * <p>Construct an instance of SQLCommand</p>
     */
    public SQLCommand()
    {
    }

    /**
     * Must run before execute, which reads jses in every branch except USAGE.
     */
    @Override
    public void setUpSession(jSession jses)
    {
    	this.jses = jses;
    }
    
    /**
     * Execute a JDBC command
     * 
     * @param  argv String[] arguments forming the command line
     */
    @Override
	public List<IDBToolsResult> execute(String[] argv)
	{
    	// Reconstitute input string
    	StringBuilder sb = new StringBuilder();
    	
    	// Arguments are rejoined with single spaces and an escaped star becomes a bare star, so
    	// the arguments SELECT, \*, FROM and T give "SELECT * FROM T".
    	for (String arg : argv)
		{
    		if (SELECT_ALL_WIN.equals(arg)|| SELECT_ALL_UX.equals(arg))
    			arg = "*";
			sb.append(arg).append(" ");
		}
        // Trim drops the space appended after the last argument; an empty argv yields an empty
        // line, which falls through to the SQL branch.
        String trimmedLine = sb.toString().trim();
        
        Statement stmt = null;
        // True when the line starts with an entry of the session's execute-commands list; the
        // statement then uses the non-transactional connection.
        boolean queryMode=false;
        
        try 
        {
            // USAGE is compared ignoring case, while DESCRIBE below is matched case-sensitively.
            if (trimmedLine.equalsIgnoreCase("USAGE"))
            {
            	help();
            }
            else if (trimmedLine.equalsIgnoreCase(COMMIT))
            {
            	// Commit and rollback act on the session's transactional connection and clear the
            	// exit warning raised after earlier updates.
            	jses.getDB().getConductor().getConnection().commit();
            	m_ParentConsole.setShowExitWarning(false);
                addToResult("Transaction committed");
            }
            else if (trimmedLine.equalsIgnoreCase(ROLLBACK))
            {
            	jses.getDB().getConductor().getConnection().rollback();
            	m_ParentConsole.setShowExitWarning(false);
                addToResult("Transaction rollbacked");
            }
            else if (trimmedLine.startsWith(DESCRIBE)&&argv.length==2) 
            {	
            	describe(argv);
        	}
            //create promoted column
            else if(trimmedLine.startsWith(CREATEINDEX) || trimmedLine.startsWith(CREATEINDEX.toLowerCase()))
            {
            	createIndex(argv);
            }
            else if(trimmedLine.startsWith(CREATEEXTINDEX) || trimmedLine.startsWith(CREATEEXTINDEX.toLowerCase()))
            {
            	createExtIndex(argv);
            }
            else if(trimmedLine.startsWith(LISTEXTINDEX) || trimmedLine.startsWith(LISTEXTINDEX.toLowerCase()))
            {
            	listExtIndex(argv);
            }
            else if(trimmedLine.startsWith(DELETEEXTINDEX) || trimmedLine.startsWith(DELETEEXTINDEX.toLowerCase()))
            {
            	deleteExtIndex(argv);
            }
            else if(trimmedLine.startsWith(CREATEPCOLUMN) || trimmedLine.startsWith(CREATEPCOLUMN.toLowerCase()))
            {
            	createPColumn(argv);
            }
            else 
            {
            	// Commands found in the execute commands list run on a non-transactional connection
            	for (String temp :jses.getDB().getExecuteCommandsList())
                {
            		// Only the line is uppercased, so list entries match only if they are stored
            		// in uppercase.
            		if (trimmedLine.trim().toUpperCase().startsWith(temp))
            		{
            			queryMode=true;
            			break;
            		}
                }
            	if (queryMode)
            		stmt = jses.getDB().getConductor().getDta().getNonTransactionalConnection(false).createStatement();
            	else
            		stmt = jses.getDB().getConductor().getConnection().createStatement();
                // Statement.execute returns true for a result set; getUpdateCount is then -1, so
                // the update branch is skipped.
                boolean hasResultSet = stmt.execute(trimmedLine);
                int iCount = stmt.getUpdateCount();
                // An update count of zero, as DDL statements usually return, adds no output and
                // leaves the exit warning unchanged.
                if (hasResultSet)
                {
                    ResultSet rs = stmt.getResultSet();
                    parseRS(rs,trimmedLine);
                    rs.close();
                }
                else if (iCount > 0)
                {
                	// The suffix comes from the statement's leading verb, so 3 rows from an UPDATE
                	// prints "3 row(s) updated".
                	addToResult(iCount +getUpdateCountString(trimmedLine));
                	// Records that uncommitted changes exist; COMMIT or ROLLBACK clears it again.
                	m_ParentConsole.setShowExitWarning(true);
                }
            }
        }
        catch (SQLException e)
        {
        	// SQL errors from any branch, including those rethrown by describe, become a result
        	// row and are not passed to the caller.
        	addToResult(e.getMessage());
        	logger.error("SQLCommand error: " + trimmedLine + " / " + e.getMessage());
        }
        finally
        {
        	// Runs on success and on error; a failure while closing is only logged.
        	if (stmt != null) 
        	{
				try 
				{
					stmt.close();
				} 
				catch (SQLException e)
				{
					logger.error("SQLCommand error closing statement: " + trimmedLine + " / " + e.getMessage());
				}
        	}
        }
        // Returns the rows gathered by the branch that ran, including an error message row when a
        // SQL error occurred.
        return rows;
    }

    
	/**
	 * Renders a query result, capped at the console's fetch limit, in one of two ways: through the
	 * VOC table descriptor when the queried file resolves, so XMLRECORD is decoded, or as plain
	 * column strings otherwise. Both ways end with a row-count trailer unless the query is a
	 * single-column COUNT(*).
	 */
	private void parseRS(ResultSet rs, String sqlCommand) throws SQLException {
		String strRecord = null;
		String fileName = null;
		boolean fromCommand = false;
		boolean selectCount = false;
		int cols = 0;
		int rowCount =0;
		// get the filename to describe
		String[] arrCommand = sqlCommand.split(" ");
		// The token after each FROM becomes fileName, so with several FROMs the last wins;
		// scanning stops at the first token containing COUNT(*). For "SELECT COUNT(*) FROM T" it
		// stops before FROM, leaving fileName null and selectCount true.
		for(String val: arrCommand )
		{
			if(fromCommand)
			{
				fileName = val;
				fromCommand = false;
			}
			if(FROM.equalsIgnoreCase(val))
			{
				fromCommand = true;
			}
			else if(val.toUpperCase().contains(COUNT))
			{
				selectCount = true;
				break;
			}
		}
		String strFileName =fileName ; //extract file name
		
		// If we find a file we will translate the result
		if (fileName != null)
			strFileName = jses.getDB().getVoc().getVocIDWithOracleName(jses.getDB().getConductor().getConnection(), fileName);
		
		// Null here, either because no FROM was found or because the VOC lookup gave null, selects
		// the generic branch below.
		if(strFileName!=null)
		{
			fileName = strFileName;
			JDBCSpecific driver = jses.getDB().getConductor().getDta().getDBSpecific();
			jTable tableFile=null;
			try {
				// A file missing from the VOC raises FileNotFoundException, caught at the end of
				// this block; its stack trace is printed and nothing further is rendered for the
				// query.
				jTableDescriptor descriptor = jses.getDB().getVoc().getVocItem(driver, fileName, jses.getDB().getConductor().getConnection());
				ResultSetMetaData rsMetaData = rs.getMetaData();
				cols = rsMetaData.getColumnCount();
				// Labels are kept so the XMLRECORD column can be found by name in each row.
				String[] arrCols = new String[cols];
				for(int i=0;i<cols;i++)
				{
	                String colLabel = rsMetaData.getColumnLabel(i+1);
	                prepareResult(colLabel);					
					arrCols[i]= colLabel;
				}
				flushResult();
				tableFile = new jTable(jses,descriptor);
				// Rows are read through the driver so that XMLRECORD can be shown as text
				while(rs.next() && rowCount < m_ParentConsole.getFetchFirst())
				{
					// Read the raw column value
					rowCount++;
            	
					for(int i=0;i<cols;i++)            	
					{
						// The XMLRECORD label is matched ignoring case.
						if(XMLRECORD.equalsIgnoreCase(arrCols[i]))
						{
							// driver.read gives the record for the current row; if it throws, the
							// error is passed on to the caller and the listing stops.
							strRecord = new String(driver.read(rs, tableFile));
							//Taking out new line and carriage returns
							strRecord= strRecord.replaceAll("\n","").replaceAll("\r","");
							prepareResult(strRecord);
						}
						else
						{
							// Other columns are passed as returned, null included, unlike the
							// generic branch, which turns null into an empty cell.
							prepareResult(rs.getString(i+1));
						}
					}            	
					flushResult();
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		else
		{
		    // Generic branch: no file could be resolved, so labels and values are printed as
		    // strings.
		    ResultSetMetaData md = rs.getMetaData();
		    cols = md.getColumnCount();
		    
		    // A single-column count query gets the literal header COUNT(*) and, further down, no
		    // trailer row.
		    if ((cols==1)&&(selectCount))
		    {
		    	prepareResult(COUNT);
		    }
		    else
		    {
		    	for(int i=1;i<=cols;++i)
		    	{
		    		// The second argument is false only for the last column; rows below follow the
		    		// same rule.
		    		prepareResult(md.getColumnLabel(i),i == cols ? false : true);
		    	}
		    }
		    flushResult();
		    
		    while(rs.next() && rowCount < m_ParentConsole.getFetchFirst())
		    {
		    	rowCount++;
		    	for(int i=1;i<=cols;++i)
		    	{
		    		String val = rs.getString(i);
		    		// Null values are shown as empty cells.
		    		if (val==null) 
		    			val="";
		    		prepareResult(val,i == cols ? false : true );
		    	}
		    	
		    	flushResult();
		    }
		}
    	// One more row for results outside select count(*)
		if ((!selectCount)||(cols>1))
		{
	    	// The count is joined with no space, giving for example "5rows selected", then padded
	    	// with empty cells up to the column count, so with 3 columns two empty cells follow.
	    	prepareResult (rowCount+"rows selected");
	    	for(int i=1;i<cols;++i)        
				prepareResult("");
	    	flushResult();
		}
	}

	/**
	 * Matches the leading verb ignoring case; any statement other than INSERT, UPDATE or DELETE
	 * yields null.
	 */
	private String getUpdateCountString(String sqlCommand)
	{
		String result = null;
		String upperCommand = sqlCommand.toUpperCase();
		if (upperCommand.startsWith("INSERT"))
		{
			result = " row(s) inserted";
		}
		else if (upperCommand.startsWith("UPDATE"))
		{
			result = " row(s) updated";
		}
		else if (upperCommand.startsWith("DELETE"))
		{
			result = " row(s) deleted";
		}
		return result;
	}
	
	
	/**
	 * Delegates parsing and script generation to DBIndexCommand and prints its result with script
	 * mode switched on, then off again.
	 */
	private void createIndex(String[] argv) throws SQLException
	{
	    		PromotedColumn promotedColumn = new DBIndexCommand().execute(argv);
	    		setScriptMode(true);
	    		prepareResult(promotedColumn.getResult());
	    		flushResult();		
	    		setScriptMode(false);
	}
	
	/**
	 * Only Oracle, SQL Server and DB2 drivers are accepted; any other driver gets a single
	 * message.
	 */
	private void createExtIndex(String[] argv) throws SQLException
	{
		JDBCSpecific driver = jses.getDB().getConductor().getDta().getDBSpecific();
		if(driver instanceof OracleSpecific || driver instanceof SqlServerSpecific || driver instanceof DB2Specific) {
			DBExtIndexCommand command = new DBExtIndexCommand();
		// argv[0] is the keyword itself, so a length of 1 means no options or file were given.
		if(argv.length == 1 || argv[1].equalsIgnoreCase(helpArgs)) {
			addToResult("Usage: CREATE-EXTINDEX {-f|-x} {-n} {-s} <FileName> <FieldName>");
			addToResult("Options -f,-x and -n are specific to Oracle");
			addToResult("        -f = functional index");
			addToResult("        -x = xml index");
			addToResult("        -n = add numcast, used with functional index");
			addToResult("        -s = script mode");
		}else {
		command.setUpSession(jses);
		try {
			// The whole argv, keyword included, is passed on; any exception is logged and replaced
			// by a short message row.
			List<IDBToolsResult> result = command.execute(argv);
			for(int i=0;i<result.size();i++) {
				addToResult(result.get(i).toString());
			}
		}catch(Exception ex) {
			logger.error("Exception while creating EXT INDEX: ",ex);
			addToResult("Exception while creating EXT INDEX, check log file for more details");
			}
		}
		}else {
			addToResult("CREATE-EXTINDEX is supported only for Oracle/SQLServer/DB2");
		}
	}
	
	/**
	 * Resolves the file through the VOC, then lists the table's index names starting with IX_ from
	 * the catalog of the current driver.
	 */
	private void listExtIndex(String[] argv) throws SQLException
	{
		String fileName = null;
		JDBCSpecific driver = jses.getDB().getConductor().getDta().getDBSpecific();
		if(driver instanceof OracleSpecific || driver instanceof SqlServerSpecific || driver instanceof DB2Specific) {
			if(argv.length == 1 || argv[1].equalsIgnoreCase(helpArgs)) {
				addToResult("Usage: LIST-EXTINDEX <filename>");
				return;
			}else {
				fileName = argv[1];
			}
			T24JDBCConnection con = jses.getDB().getConductor().getConnection();
			jTableDescriptor descriptor=null;
			try {
				descriptor = jses.getDB().getVoc().getVocItem(driver, fileName, con);
			} catch (FileNotFoundException ex) {
				addToResult("File "+ fileName +" is not present in TAFJ_VOC");
				return;
			}
			// The physical table name comes from the VOC descriptor, not from the typed argument.
			String tableName = descriptor.getTableName();
			Statement stmt = con.createStatement();
			String indQuery ="";
			if(driver instanceof OracleSpecific)
				indQuery = "SELECT INDEX_NAME FROM USER_INDEXES WHERE TABLE_NAME='"+tableName+"' AND INDEX_NAME LIKE 'IX_%'";
			else if(driver instanceof SqlServerSpecific)
				indQuery = "select name from sys.indexes where object_id = (select object_id from sys.objects where name = '"+tableName+"') and name like 'IX_%'";
			else if(driver instanceof DB2Specific)
				indQuery = "SELECT INDNAME FROM syscat.indexes where tabname ='"+tableName+"' AND INDNAME LIKE 'IX_%'";
			try(ResultSet rs = stmt.executeQuery(indQuery))
			{
				// Checking the first row separately tells "no index found" apart from a list of
				// names.
				if(rs.next()) {
					do {
						addToResult(rs.getString(1));
					}while(rs.next());
				}
				else
					addToResult("EXTINDEX not available on "+fileName);
			}catch(Exception ex) {
				logger.error("Exception while listing EXT-INDEX: ",ex);
				addToResult("Exception while listing EXT-INDEX, check log file for details");
			}			
		}
		else {
			addToResult("LIST-EXTINDEX is supported only for Oracle/SQLServer/DB2");
		}
	}
	
	/**
	 * Parses the options, checks that both a file and a field were given, then has
	 * DBExtIndexCommand drop the index over the session connection.
	 */
	private void deleteExtIndex(String[] argv)
	{
		String fileName = "";
		String fieldName = "";
		JDBCSpecific driver = jses.getDB().getConductor().getDta().getDBSpecific();
		if(driver instanceof OracleSpecific || driver instanceof SqlServerSpecific || driver instanceof DB2Specific) {
			if(argv.length == 1 || argv[1].equalsIgnoreCase(helpArgs)) 
			{
				addToResult("Usage: DELETE-EXTINDEX {-x/-f} <filename> <fieldname>");
				addToResult("Options -f and -x are specific to Oracle");
				addToResult("        -f = functional index");
				addToResult("        -x = xml index");
				return;
			}
			T24JDBCConnection con = jses.getDB().getConductor().getConnection();
			boolean bXMLIndex=false;
			// -f sets bXMLIndex to true and -x sets it to false, the last one given wins, and the
			// default is false. The first other argument is the file and any later one overwrites
			// the field, so "-x F.A FLD" gives file F.A, field FLD and false.
			for(int index=1;index<argv.length;index++)
			{
				if("-f".equalsIgnoreCase(argv[index]))
					bXMLIndex=true;
				else if("-x".equalsIgnoreCase(argv[index]))
					bXMLIndex=false;
				else if(fileName.isEmpty())
					fileName = argv[index];
				else
					fieldName = argv[index];
			}
			if(fileName.isEmpty()) 
			{
				addToResult("File name and field name are mandatory inputs");			
				return;
			}
			if(fieldName.isEmpty()) 
			{
				addToResult("Field name is a mandatory input");
				return ;
			}
			DBExtIndexCommand command = new DBExtIndexCommand();
			command.setUpSession(jses);
			try
			{
				// Only the first entry of the delete result is shown.
				addToResult(command.deleteExtIndex(fileName, fieldName, con, bXMLIndex).get(0).toString());
			}catch(Exception ex) {
				logger.error("Exception while deleting ext index: ",ex);
				addToResult("Exception while deleting ext index. Please check log for details.");
			}	
		}
		else {
			addToResult("DELETE-EXTINDEX is supported only for Oracle/SQLServer/DB2");
		}
	}
	
	/**
	 * Parses the options for DBExtIndexCommand, configures it to create a promoted column, and
	 * runs it with the original arguments.
	 */
	private void createPColumn(String[] argv)
	{
		JDBCSpecific driver = jses.getDB().getConductor().getDta().getDBSpecific();
		if(driver instanceof OracleSpecific || driver instanceof SqlServerSpecific || driver instanceof DB2Specific) {
		if(argv.length == 1 || argv[1].equalsIgnoreCase(helpArgs)) 
		{
			addToResult("Usage: CREATE-PCOLUMN  {-s} {-i} {-n} <filename> <fieldname>");
			addToResult("Options -s = Script creation only, can be executed later for table alter");
			addToResult("        -i = Create Index on the promoted column created");
			addToResult("        -n = Create promoted column of type NUMBER, default is VARCHAR, specific to Oracle");
			return;
		}
			String fileName = "";
			String fieldName = "";
			boolean bCreateIndex = false;
			boolean bCreateNumber = false;
			
			// -s is skipped here but stays in argv, which is passed whole to command.execute; the
			// first plain argument is the file and the last later one the field.
			for(int index=1;index<argv.length;index++)
			{
				if("-s".equalsIgnoreCase(argv[index]))
					;
				else if("-i".equalsIgnoreCase(argv[index]))
					bCreateIndex=true;
				else if("-n".equalsIgnoreCase(argv[index]))
					bCreateNumber=true;
				else if(fileName.isEmpty())
					fileName = argv[index];
				else
					fieldName = argv[index];
			}
			if(fileName.isEmpty()) 
			{
				addToResult("File name and Field name are mandatory inputs");			
				return;
			}
			if(fieldName.isEmpty()) 
			{
				addToResult("File name and Field name are mandatory inputs");
				return ;
			}
			
			DBExtIndexCommand command = new DBExtIndexCommand();
			command.setUpSession(jses);
			command.setbCreateIndex(bCreateIndex);
			command.setbCreatePColumn(true);
			command.setbCreateNumber(bCreateNumber);
			// On Oracle, bXMLIndex is always set, whatever the options.
			if(driver instanceof OracleSpecific)
				command.setbXMLIndex(true);
			
			try {
				List<IDBToolsResult> result = command.execute(argv);
				for(int i=0;i<result.size();i++) {
					addToResult(result.get(i).toString());
				}
			}catch(Exception ex) {
				logger.error("Exception while creating Promoted column: ",ex);
				addToResult("Exception while creating Promoted column, check log file for more details");
				}
		}else {
			addToResult("CREATE-PCOLUMN is supported only for Oracle/SQLServer/DB2");
		}
	}
	
	/**
	 * Prints a seven-cell header, then one row per column of the named table, read either from
	 * INFORMATION_SCHEMA (H2, PostgreSQL) or from JDBC DatabaseMetaData (other drivers).
	 */
	private void describe(String[] argv) throws SQLException
	{
		prepareResult("TABLE");
		prepareResult("SQL TYPE");
		prepareResult("DATA TYPE");
		prepareResult("TYPE NAME");
		prepareResult("COLUMN SIZE");
		prepareResult("DECIMAL DIGITS");
		prepareResult("NULLABLE");
		flushResult();
		
		ResultSet columns = null;
		PreparedStatement localPreparedStatement = null;
		try
		{
			T24JDBCConnection con = jses.getDB().getConductor().getConnection();
			boolean isH2 = jses.getDB().getConductor().getDta().getDBSpecific() instanceof H2Specific;
			boolean isPostgres = jses.getDB().getConductor().getDta().getDBSpecific() instanceof PostgresqlSpecific;
			boolean isNoSchemaDB = isH2 || isPostgres;
			if (isNoSchemaDB)
			{
				// The table name is uppercased before matching TABLE_NAME, so it finds only tables
				// whose stored name is in uppercase.
				String schema = argv[1].toUpperCase();
				localPreparedStatement = con.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?");
				localPreparedStatement.setString(1, schema);
				columns = localPreparedStatement.executeQuery();
			}
			else
			{
				DatabaseMetaData databaseMetaData = con.getMetaData();
				// The user name serves as the schema pattern; SQL Server passes null so no schema
				// filter applies, and DB2 uses the connection schema when one is set.
				String schemaPattern = databaseMetaData.getUserName().toUpperCase();
				String schema = con.getSchema();
				if (schema != null)
					schema = schema.toUpperCase();
				if (jses.getDB().getConductor().getDta().isSQLServer())
					schemaPattern = null;
				String table = argv[1].toUpperCase();
				if (jses.getDB().getConductor().getDta().getDBSpecific() instanceof DB2Specific && schema != null)
					columns = databaseMetaData.getColumns(null, schema, table, null);
				else
					columns = databaseMetaData.getColumns(null, schemaPattern, table, null);
			}
			
			// Print out output
			while(columns.next())
			{
				prepareResult(columns.getString("COLUMN_NAME"));
				prepareResult(columns.getString("TABLE_NAME"));
				prepareResult(columns.getString("DATA_TYPE"));
				String typeName = null;
				if (isPostgres)
				{
					// PostgreSQL reads its type from UDT_NAME, and the others from TYPE_NAME.
					typeName = columns.getString("UDT_NAME");
				}
				else
				{
					typeName = columns.getString("TYPE_NAME");
				}
				prepareResult(typeName);
				String columnSize = null;
				// INFORMATION_SCHEMA and DatabaseMetaData name their columns differently, so each
				// cell is read from the matching source column.
				if (isNoSchemaDB)
				{
					columnSize = columns.getString("CHARACTER_MAXIMUM_LENGTH");
				}
				else
				{
					columnSize = columns.getString("COLUMN_SIZE");
				}
				prepareResult(columnSize);
				String decimalDigits = null;
				if (isNoSchemaDB)
				{
					decimalDigits = columns.getString("NUMERIC_PRECISION");
				}
				else
				{
					decimalDigits = columns.getString("DECIMAL_DIGITS");
				}
				prepareResult(decimalDigits);
				String isNullAble = null;
				if (isNoSchemaDB)
				{
					isNullAble = columns.getString("IS_NULLABLE");
				}
				else
				{
					isNullAble = columns.getString("NULLABLE");
				}
				prepareResult(isNullAble);
				flushResult();
			}
			columns.close();
		}
		catch (SQLException sqlE)
		{
			// Rethrown so execute's catch reports it as a result row.
			throw sqlE;
		}
		finally
		{
			if (columns!=null) 
				columns.close();
			if (localPreparedStatement!=null) 
				localPreparedStatement.close();
		}
	}
	
	/**
	 * Lists the supported commands as two-cell rows of name and description; the PACS property
	 * switches between CREATE-EXTINDEX/CREATE-PCOLUMN and the CREATE-PROMOTED-COL syntax.
	 */
	private void help()
	{
		// Called on the console before any output is added.
		m_ParentConsole.unholdFixedData();
		prepareResult("SQL Commands");
		prepareResult("Following commands are supported please refer to SQL manual for more information");
		flushResult();
		
		prepareResult("SELECT");
		prepareResult("Classic SQL SELECT statement to retrieve records, see setup option to get the maximal number of rows retrieved");
		flushResult();
		
		prepareResult("INSERT");
		prepareResult("Classic SQL INSERT statement to insert new records into a table");
		flushResult();
		
		prepareResult("UPDATE");
		prepareResult("Classic SQL UPDATE statement to update existing records into a table");
		flushResult();

		prepareResult("DELETE");
		prepareResult("Classic SQL DELETE statement to remove records from a table");
		flushResult();

		prepareResult("CREATE");
		prepareResult("Classic SQL CREATE statement to add new object : table, view, indexes to the current schema");
		flushResult();

		prepareResult("DROP");
		prepareResult("Classic SQL DROP statement to remove existing object : table, view, indexes from the current schema");
		flushResult();

		prepareResult("ALTER");
		prepareResult("Classic SQL ALTER statement to modifiy existing object : table, view, indexes in the current schema");
		flushResult();

		prepareResult("COMMIT");
		prepareResult("Classic SQL COMMIT statement to validate last record changes into the database, unnecessary if auto-commit set to true, see setup option");
		flushResult();
		
		prepareResult("ROLLBACK");
		prepareResult("Classic SQL ROLLBACK statement to undo last record changes into the database, unnefficient if auto-commit set to true, see setup option");
		flushResult();

		prepareResult("DESCRIBE");
		prepareResult("SQL SELECT statement to retrieve columns description on specified table : column name, type, size, nullable");
		flushResult();
		
		// Driven by the PACS property read when the object is constructed.
		if (displayPACSTooling)
		{
			prepareResult("CREATE-EXTINDEX");
			prepareResult("Creates index on the specified field and table.");
			flushResult();
			prepareResult("CREATE-PCOLUMN");
			prepareResult("Creates promoted column on the specified field and table. Can also be used to generate only script.");
			flushResult();
			
		}
		else
		{
			prepareResult("CREATE-PROMOTED-COL");
			prepareResult("Outputs script to create a promoted column for indexing.  Use with SPOOL command");
			flushResult();

			prepareResult(" ");
			prepareResult("   <<FUNCTION NAME>> ATTRIBUTE=<<Att# in Dict>> DATATYPE=<<(NUMBER|VARCHAR)>>");
			flushResult();
			
			prepareResult(" ");
			prepareResult("   LENGTH=<<Length for Col>>COLNAME=<<COL to index>> TABLENAME=<<table>>");
			flushResult();
			
		}
		
		

	}
	

	/**
	 * Must be called before execute, since branches use the console without a null check.
	 */
	public void setParentConsole(IDBToolsConsole console)
	{
		this.m_ParentConsole = console;
	}
	
	/**
	 * Runs the same COMMIT branch as a typed COMMIT, so its message is added to the result rows.
	 */
	public void commit()
	{		
		execute(new String[]{COMMIT});
	}


	/**
	 * Identifies this command as the SQL command to the console.
	 */
	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.SQLCommand;
	}

}
