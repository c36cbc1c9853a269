package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.dataaccess.DataAccessExecutor;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to create and delete various type of indexes on Oracle, SQL Server and
 * DB2 database
 */
public class DBExtIndexCommand extends LoggableCommand implements DBToolsCommand {

	/** DB Tools logger */
	private static final Logger logger = LoggerFactory.getLogger("DBTOOLS");
	/** Variable to store if functional index is to be created */
	private boolean bFunctionIndex = false;
	/** Variable to store if XML index is to be created */
	private boolean bXMLIndex = false;
	/** Variable to store if user wants number to be cast in function index */
	private boolean bnumCast = false;
	/** Variable to store if user wants output as print statement */
	private boolean bGenerateScript = false;
	/** Variable to store the basic file name inputted by user */
	private String sBasicFileName = "";
	/** Variable to store the field name inputted by user */
	private String sFieldName = "";
	/** Variable to store the converted field name */
	private String sActualFieldName = "";
	/** Variable to store the index name to be created/deleted */
	private String indexName = null;
	/** jDataAccessor variable */
	private DataAccessExecutor dta = null;
	/** Connection variable */
	private T24JDBCConnection conn = null;
	/** Session variable */
	private jSession session = null;
	/** Variable for storage of jTableDescriptor */
	private jTableDescriptor item = null;
	/** Variable for storage of Oracle file name */
	private String orclName = null;
	/** Variable for storage of dictionary name */
	private String dictName = null;
	/** Variable for storage to check if the file is XML type */
	private boolean isXML = false;
	/** Variable for storage of view name */
	private String viewName = null;
	/** DB Specific variable */
	private JDBCSpecific dbSpecific = null;
	/** Variable for storage of Statement */
	private Statement stmt = null;
	/** Variable for storage of ResultSet */
	private ResultSet rs = null;
	/** Variable for view creation statement */
	private String viewCreateStmt = null;
	/** Variable to store the clause of index creation */
	private String indexClause = null;
	/** Variable to store the attribute number */
	private String attributeNumber = null;
	/** Variable to store built up of create index statement */
	private String createIndexStmt = "CREATE INDEX ";
	/** Variable to store the sql statement to extract view DDL */
	private String extractDDLSQL = null;
	/** Variable to store if the field entered by the user is MV */
	private boolean isFieldMV = false;
	/** Variable to store error */
	private String errorStmt = null;
	/** Boolean variable storing if Oracle is used */
	private boolean isOracle = false;
	/** Boolean variable storing if SQL Server is used */
	private boolean isSQLServer = false;
	/** Boolean variable storing if DB2 is used */
	private boolean isDB2 = false;
	/** Boolean to store if create index is required */
	private boolean bCreateIndex = true;
	/**
	 * Boolean variable to store whether promoted column is to be created
	 * (Applicable for DB2 and SQL Server)
	 */
	private boolean bCreatePColumn = false;
	/** Column type for promoted column. Default is Varchar(100) */
	private String sColType = " VARCHAR2(100) ";

	/**
	 * Reads the command arguments: options, then the file name and the field
	 * name
	 */
	public void initArgs(final String[] args) {
		TAFJSystem.init(args, "DBTools");
		/**
		 * Optional arguments: -f Create function based index, -x Create XML
		 * index, -s Generate index as sql scripts, -n Cast the value to number
		 * in function index, -i Create index
		 */
		for (int i = 1; i < args.length; i++) {
			if ("-f".equalsIgnoreCase(args[i])) {
				bFunctionIndex = true;
			} else if ("-x".equalsIgnoreCase(args[i])) {
				bXMLIndex = true;
			} else if ("-s".equalsIgnoreCase(args[i])) {
				bGenerateScript = true;
			} else if ("-n".equalsIgnoreCase(args[i])) {
				bnumCast = true;
			} else if ("-i".equalsIgnoreCase(args[i])) {
				bCreateIndex = true;
			} else {
				/** Logic for firstly capturing basic file name and then field */
				if (sBasicFileName.isEmpty()) {
					/** Variable sBasicFileName will be empty for first iteration */
					sBasicFileName = args[i];
				} else {
					/** On the next iteration, field name is obtained */
					sFieldName = args[i];
				}
			}
		}
	}

	/**
	 * Implemented execute() method of DBToolsCommand class
	 * 
	 * @param argsFromUI
	 */
	@Override
	public List<IDBToolsResult> execute(final String[] argsFromUI) {
		initArgs(argsFromUI);
		// Both names start as "" literals, so reference comparison detects that initArgs never
		// assigned them.
		if (sBasicFileName == "") {
			/** Incorrect input for basic file name and field name */
			addToResult("File name and field name are mandatory inputs");
			return rows;
		} else if (sFieldName == "") {
			/** Incorrect input for field name */
			addToResult("Field name is a mandatory input");
			return rows;
		}
		/** Obtain the connection from the session */
		conn = session.getDB().getConductor().getConnection();
		/** Set the isOracle and other DB variables of Index */
		determineDBSpecific();
		if (isOracle) {
			// Oracle needs exactly one of -f and -x; both or neither stops the command.
			if ((bFunctionIndex && bXMLIndex) || (!bFunctionIndex && !bXMLIndex)) {
				/**
				 * File name, field name is a mandatory input and user has to
				 * create a functional/XML index
				 */
				logger.info("Index type has to be either -f or -x");
				prepareResult("Incorrect syntax passed for index creation");
				flushResult();
				return rows;
			}
		} else {
			if (bFunctionIndex || bXMLIndex) {
				/** Options -f and -x are valid only for Oracle */
				logger.info("EXT-INDEX: Options -f and -x are valid only for Oracle");
			}
			// Other databases ignore -f and -x, so both are cleared and the non-Oracle branch
			// below takes over.
			bFunctionIndex = false;
			bXMLIndex = false;
		}
		/**
		 * Step 1: retrieve the view name from the file name variable passed from
		 * the input
		 */
		if (!getViewName()) {
			/** View name could not be obtained */
			prepareResult(errorStmt);
			flushResult();
			return rows;
		}
		/** Step 1a: Validate the given field name */
		if (!isFieldValid()) {
			/** Field name is not valid/ not defined for the file */
			prepareResult(errorStmt);
			flushResult();
			return rows;
		}
		/** Step 2: convert the jQL name to actual field name */
		sActualFieldName = jSystem.convertNameJQLField(dbSpecific, sFieldName);
		// The converted name may be quoted; the quotes are stripped so the name can be embedded in
		// index and column names.
		if (sActualFieldName.startsWith("\"")) {
			/** Remove the surrounding quotes of the converted name */
			sActualFieldName = sActualFieldName.substring(1, sActualFieldName.length() - 1);
		}
		/**
		 * Step 3: Instantiate the jDataAccessor using the the connection from
		 * the session
		 */
		dta = session.getDB().getConductor().getDta();
		/**
		 * Step 4: Set the clause to be included in functional/XML based index
		 * creation
		 */
		if (!getIndexClause()) {
			/** Error while extracting clause to be included in create index */
			prepareResult(errorStmt);
			flushResult();
			return rows;
		}
		/** Step 5: Create the index with the index clause */
		if (isOracle) {
			if (bFunctionIndex) {
				/** Creation of function based index */
				if (createFunctionIndex()) {
					if (bGenerateScript) {
						prepareResult("Check log file for the create index statement");
						flushResult();
					} else {
						prepareResult("Function index created successfully for the file " + sBasicFileName);
						flushResult();
					}
				} else {
					prepareResult(errorStmt);
					flushResult();
				}
			} else {
				/** Creation of XML index */
				if (createXMLIndex()) {
					if (bGenerateScript) {
						if (bCreatePColumn) {
							prepareResult("Check log file for the promoted column creation steps");
						} else {
							prepareResult("Check log file for the create index statement");
						}
						flushResult();
					} else {
						if (bCreatePColumn) {
							addToResult("Promoted Column created successfully for the file " + sBasicFileName);
						} else {
							addToResult("EXT-INDEX created successfully for the file " + sBasicFileName);
						}
						flushResult();
					}
				} else {
					prepareResult(errorStmt);
					flushResult();
				}
			}
		} else {
			// Non-Oracle index names are IX_table_field, e.g. IX_F_CUSTOMER_NAME.
			indexName = "IX_" + orclName + "_" + sActualFieldName;
			try {
				stmt = conn.createStatement();
				if (isSQLServer) {
					/** If field value to be indexed is MV type */
					if (isFieldMV) {
						/**
						 * Field name variable has field name appended by MV or
						 * SV number
						 */
						/** Logic to check if table has primary key > 64 */
						logger.debug("Check the maximum length of RECID column for the table on which index has to be created");
						// Table name is concatenated into the query text, so it must not contain a
						// single quote.
						String sQueryStmt = "SELECT max_length FROM sys.columns c inner join sys.tables t on t.object_id = c.object_id where c.name = 'RECID' and t.name = '" + orclName + "'";
						if (bGenerateScript) {
							logger.info("Query to check maximum length of field: {}", sQueryStmt);
							logger.info("If length is more than 128, reduce it to less than 128, ensuring all records have RECID less than 64 characters");
						}
						rs = stmt.executeQuery(sQueryStmt);
						// Assumes a RECID column exists; with no row getShort throws and the outer
						// catch reports a failure.
						rs.next();
						// sys.columns max_length is in bytes, so 128 for NVARCHAR means 64
						// characters; wider keys are shrunk to NVARCHAR(64) first.
						if (rs.getShort(1) > 128) {
							/** Logic to check if user has records > 64 */
							rs = stmt.executeQuery("select count(*) from " + orclName + " where LEN(RECID)>64");
							rs.next();
							// Any RECID longer than 64 characters would be truncated by the
							// resize, so the command stops instead.
							if (rs.getInt(1) > 0) {
								prepareResult("The table contains records with RECID longer than 64 characters - PK field conversion isn't possible!");
								flushResult();
								return rows;
							} else {
								/** Fetching the PK constraint name */
								rs = stmt.executeQuery("SELECT isnull(kc.name, '') FROM sys.tables t " + "inner join sys.key_constraints kc on kc.parent_object_id = t.object_id " + "where t.name = '" + orclName + "' and kc.type = 'PK'");
								rs.next();
								String pKCName = rs.getString(1);
								if (bGenerateScript) {
									logger.info("Run the following queries to resize the length of RECID to 64 characters");
									logger.info("alter table " + orclName + " drop constraint " + pKCName);
									logger.info("alter table " + orclName + " ALTER COLUMN RECID NVARCHAR(64) NOT NULL");
									logger.info("alter table " + orclName + " add constraint " + pKCName + " PRIMARY KEY CLUSTERED (RECID)");
								} else {
									// The primary key is dropped before the column is altered and
									// re-added after, since SQL Server cannot alter a key column
									// in place.
									stmt.executeUpdate("alter table " + orclName + " drop constraint " + pKCName);
									stmt.executeUpdate("alter table " + orclName + " ALTER COLUMN RECID NVARCHAR(64) NOT NULL");
									stmt.executeUpdate("alter table " + orclName + " add constraint " + pKCName + " PRIMARY KEY CLUSTERED (RECID)");
									conn.commit();
								}
							}
						}
						/**
						 * Make a check in the table whether the column with
						 * fieldName_sAttrNum exists in the table
						 */
						rs = stmt.executeQuery("select 1 from sys.columns where Name = N'" + sActualFieldName + "_" + attributeNumber + "' and Object_ID = Object_ID('" + orclName + "')");
						if (rs.next()) {
							/** Indicates that column exists */
							logger.info("Column " + sFieldName + "_" + attributeNumber + " already exists in " + orclName + " - skipping creation");
						} else {
							if (bGenerateScript) {
								logger.info("Check the primary key length by running below command. Length should be less than or equal to 128");
								logger.info("Query to check : SELECT max_length FROM sys.columns c inner join sys.tables t on t.object_id = c.object_id where c.name = 'RECID' and t.name = '" + orclName + "'");
							} else {
								rs = stmt.executeQuery("SELECT max_length FROM sys.columns c inner join sys.tables t on t.object_id = c.object_id where c.name = 'RECID' and t.name = '" + orclName + "'");
								rs.next();
								// In script mode this check is only logged; in direct mode a key
								// wider than 128 bytes stops before the XML column is added.
								if (rs.getShort(1) > 128) {
									prepareResult("XML indexing is only supported for max key length 128. Reduce PK length before running this");
									flushResult();
									/**
									 * Primary key more than 128 characters.
									 * Ending program execution
									 */
									return rows;
								}
							}
							/** Column doesn't exist. Create a XML column */
							String sAddStmt = "alter table " + orclName + " ADD " + sActualFieldName + "_" + attributeNumber + " XML NULL";
							/**
							 * Update the table with the XML column with actual
							 * data
							 */
							String sUpdateStmt = "UPDATE " + orclName + " SET " + sActualFieldName + "_" + attributeNumber + "=XMLRECORD.query('/row/c" + attributeNumber + "')";
							// The existence check uses the IX_table_Cn name while the index is
							// created as IX_table_field, so it only matches indexes named that
							// way.
							String sIndexExists = "select 1 from sys.xml_indexes where Name = N'IX_" + orclName + "_C" + attributeNumber + "'";
							if (bGenerateScript) {
								logger.info("Add column to table: {}", sAddStmt);
								logger.info("Update table statement: {}", sUpdateStmt);
							} else {
								stmt.executeUpdate(sAddStmt);
								stmt.executeUpdate(sUpdateStmt);
								conn.commit();
							}
							if (bCreateIndex) {
								String sPrimaryIndex = "CREATE PRIMARY XML INDEX " + indexName + " on " + orclName + "(" + sActualFieldName + "_" + attributeNumber + ")";
								String sSecondaryIndex = "CREATE XML INDEX " + indexName + "_v on " + orclName + "(" + sActualFieldName + "_" + attributeNumber + ") USING XML INDEX " + indexName + " FOR VALUE";
								if (bGenerateScript) {
									logger.info("Check if index is already present in the database: {}", sIndexExists);
									logger.info("Create index by executing following statements");
									logger.info(sPrimaryIndex);
									logger.info(sSecondaryIndex);
								} else {
									/** Check if index exists. If it does, exit */
									rs = stmt.executeQuery(sIndexExists);
									if (rs.next()) {
										prepareResult("XML index " + indexName + " already exists in " + orclName);
										flushResult();
										return rows;
									}
									/** Index creation */
									stmt.executeUpdate(sPrimaryIndex);
									stmt.executeUpdate(sSecondaryIndex);
									conn.commit();
								}
							}
						}
						// Replacing the clause with "a." makes the view read the new XML column
						// instead of querying XMLRECORD.
						viewCreateStmt = viewCreateStmt.replace(indexClause, "a.");
					} else {
						/** SQL Server functional index logic */
						/** 7.Create function to be indexed */
						String functionStmt = "CREATE FUNCTION dbo." + orclName + "_C" + attributeNumber + " " + "(@xmlrecord XML) RETURNS nvarchar(128) WITH SCHEMABINDING " + "BEGIN RETURN @" + indexClause + " END";
						/** 8.Add the column as persisted with the function */
						String sAddColumn = "ALTER TABLE dbo." + orclName + " ADD " + sActualFieldName + " AS dbo." + orclName + "_C" + attributeNumber + "(XMLRECORD) PERSISTED";
						/** 9.Create index with the name of the column */
						String sIndex = "CREATE INDEX " + indexName + " ON " + orclName + "(" + sActualFieldName + ")";
						/** Run all create statements in the database */
						if (bGenerateScript) {
							logger.info("Create function in the database: {}", functionStmt);
							logger.info("Alter table with persisted column: {}", sAddColumn);
							if (bCreateIndex) {
								logger.info("Create index as follows: {}", sIndex);
							}
						} else {
							logger.debug("Create function in the database: ", functionStmt);
							stmt.execute(functionStmt);
							logger.debug("Alter table with persisted column: ", sAddColumn);
							stmt.execute(sAddColumn);
							conn.commit();
							if (bCreateIndex) {
								logger.debug("Create index as follows: ", sIndex);
								dta.executeNonTransactionalSQL(sIndex);
							}
						}
						// Dropping the clause leaves the view selecting the persisted column of
						// the same name.
						viewCreateStmt = viewCreateStmt.replace(indexClause + " ", "");
					}
					// The view DDL is rewritten from CREATE to ALTER so it can be re-run over the
					// existing view.
					viewCreateStmt = viewCreateStmt.replace("CREATE", "ALTER");
				} else {
					if (isFieldMV) {
						prepareResult("MV field index is not supported in DB2");
						flushResult();
						return rows;
					}
					/** 7. Create function to be indexed */
					String functionStmt = "CREATE FUNCTION db2_" + orclName + "_C" + attributeNumber + "(XMLRECORD XML) RETURNS varchar(255) " + "language sql " + "contains sql " + "no external action " + "deterministic " + "return " + indexClause.replace("a.", "");
					/** 8. Turn integrity off of the table */
					String sTurnOffIntegrity = "set integrity for " + orclName + " off";
					/** 9. Add promoted column */
					String sAddColumn = "ALTER TABLE " + orclName + " ADD " + sActualFieldName + " varchar(255) generated always as " + "(db2_" + orclName + "_C" + attributeNumber + "(XMLRECORD))";
					/** 10. Check integrity of the table */
					String sCheckIntegrity = "set integrity for " + orclName + " immediate checked force generated";
					/** 11. Drop view from the database */
					String sDropView = "DROP VIEW " + viewName;
					String sCreateNewView = "";
					/** Replace the synonyms in the view statement */
					viewCreateStmt = viewCreateStmt.replace(indexClause.trim() + " ", "a.");
					/** 9b. Create index with the name of the column */
					String sIndex;
					if (bCreatePColumn) {
						sIndex = "CREATE INDEX " + indexName + " ON " + orclName + "(" + sActualFieldName + ")";
					} else {
						// Without a promoted column, the index is built on XMLRECORD through an
						// XML pattern for /row/cn.
						sIndex = "CREATE INDEX " + indexName + " ON " + orclName + "(XMLRECORD) " + "GENERATE KEY USING XMLPATTERN " + "'declare default element namespace \"http://posample.org\"; /row/c" + attributeNumber + "' AS SQL VARCHAR(4000)";
					}
					/** Execute all statements */
					if (bGenerateScript) {
						if (bCreatePColumn) {
							logger.info("Create a function as: {}", functionStmt);
							logger.info("set integrity off by executing: {}", sTurnOffIntegrity);
							logger.info("Alter table by: {}", sAddColumn);
							logger.info("Set integrity by: {}", sCheckIntegrity);
							logger.info("drop view before re-creation with: {}", sDropView);
						}
						if (bCreateIndex) {
							logger.info("Create index as {}", sIndex);
						}
					} else {
						if (bCreatePColumn) {
							stmt.execute(functionStmt);
							stmt.execute(sTurnOffIntegrity);
							stmt.execute(sAddColumn);
							stmt.execute(sCheckIntegrity);
							stmt.execute(sDropView);
							conn.commit();
						}
						if (bCreateIndex) {
							dta.executeNonTransactionalSQL(sIndex);
						}
					}
				}
				if (bGenerateScript) {
					if (bCreatePColumn) {
						addToResult("Check log file for the promoted column creation steps");
					} else {
						addToResult("Check log file for the index creation steps");
					}
				} else {
					if (bCreatePColumn) {
						addToResult("Promoted Column created successfully for the file " + sBasicFileName);
						if (bCreateIndex) {
							addToResult("Index has been created");
						}
					} else {
						addToResult("EXT-INDEX created successfully for the file " + sBasicFileName);
					}
				}
				// The view is re-created only where the table changed: SQL Server always, DB2 only
				// with a promoted column.
				if ((isDB2 && bCreatePColumn) || isSQLServer) {
					/** Re-create view in the database */
					if (bGenerateScript) {
						logger.info("View to be re-created as: {}", viewCreateStmt);
					} else {
						logger.debug("View to be re-created as: ", viewCreateStmt);
						try {
							dta.executeNonTransactionalSQL(viewCreateStmt);
						} catch (SQLException e) {
							logger.error("Exception while recreating view with promoted column: ", e);
							errorStmt = "Exception while recreating view with promoted column";
							addToResult(errorStmt);
						}
					}
				}
			} catch (SQLException e) {
				logger.error("Error during Index creation: ", e);
				errorStmt = "Exception during Index creation. Check log file for more details.";
				prepareResult(errorStmt);
				flushResult();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						/** Exception ignored */
					}
				}
				/** Finally statement not required as stmt object is common */
			}
		}
		return rows;
	}

	/**
	 * Method to validate field name
	 * 
	 * @return
	 */
	private boolean isFieldValid() {
		try {
			// Dictionary name is concatenated into the query text; the field name is bound as a
			// parameter.
			PreparedStatement pstmt = conn.prepareStatement("select 1 from " + dictName + " where RECID = ?");
			// The prepared statement is kept in the shared stmt field; it is not closed here.
			stmt = pstmt;
			logger.debug("Check if field {} given is present in the file {}", sFieldName, orclName);
			pstmt.setString(1, sFieldName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				errorStmt = "Field " + sFieldName + " is not defined for " + sBasicFileName;
				return false;
			}
		} catch (SQLException e) {
			logger.error("Exception while validating the inputted field name {}", sFieldName, e);
			errorStmt = "Exception while validating the inputted field name, check log file for details";
			return false;
		} finally {
			try {
				// If prepareStatement throws, rs still holds an earlier value or null, and null
				// here throws NullPointerException out of finally.
				rs.close();
			} catch (SQLException e) {
				/** Exception ignored */
			}
		}
	}

	/**
	 * Method to determine the database type and set the boolean of Oracle, SQL
	 * Server or DB2 accordingly
	 */
	private void determineDBSpecific() {
		/** Step 2: Obtain the DB specific */
		dbSpecific = conn.getDbSpecific();
		if (dbSpecific instanceof OracleSpecific) {
			isOracle = true;
		} else if (dbSpecific instanceof SqlServerSpecific) {
			isSQLServer = true;
		} else if (dbSpecific instanceof DB2Specific) {
			isDB2 = true;
		}
	}

	/**
	 * Method to create function based index
	 * 
	 * @return
	 */
	private boolean createFunctionIndex() {
		/** Step 2a: Check if field is MV */
		if (isFieldMV) {
			/** Field entered by user is MV type, return */
			errorStmt = "Use XMLIndex(-x) for MV Field";
			return false;
		}
		/** Step 3: Build the index name */
		indexName = "IX_" + orclName + "_C" + attributeNumber;
		/** Step 4: Build createIndex statement */
		createIndexStmt = createIndexStmt.concat(indexName).concat(" ON ").concat(orclName).concat(" a (").concat(indexClause).concat(")");
		/** Step 5: Execute create index statement in the database */
		if (bGenerateScript) {
			logger.info("Create index statement: {}", createIndexStmt);
			return true;
		}
		try {
			dta.executeNonTransactionalSQL(createIndexStmt);
			// Success also requires the new index to be found in the Oracle dictionary.
			return assertIndexCreation();
		} catch (SQLException e) {
			logger.error("Error during Index creation: ", e);
			errorStmt = "Exception during Index creation. Check log file for more details.";
			return false;
		}
	}

	/**
	 * Method to create XML index
	 * 
	 * @return True if XML index is created, false otherwise
	 */
	private boolean createXMLIndex() {
		/** Build the index name */
		indexName = "IX_" + orclName + "_" + sActualFieldName;
		if (isFieldMV) {
			/** MV field: the XML index is created on the XMLRECORD column */
			indexName = "IX_" + orclName;
			/** Number of XML indexes already present on the table */
			int iPathCount = 0;
			try {
				stmt = conn.createStatement();
				logger.debug("Check if XML index is already present for the table {}", orclName);
				// Oracle multi-value fields share one XML index per table; counting existing XML
				// indexes chooses between create and rebuild.
				rs = stmt.executeQuery("select count(index_name) from user_indexes where table_name = '" + orclName + "' and ityp_name = 'XMLINDEX'");
				if (rs.next()) {
					iPathCount = rs.getInt(1);
				}
				rs.close();
				if (iPathCount == 0) {
					/** Step 4a: Generate an index */
					logger.debug("Create index {} on {} for the field {}", indexName, sBasicFileName, sFieldName);
					String sIndex = "create index " + indexName + " on " + orclName + "(XMLRECORD) " + " indextype is xdb.xmlindex " + "parameters ('PATHS (INCLUDE (/row/c" + attributeNumber + "))')";
					if (bGenerateScript) {
						logger.info("Create index statement for MV field " + sFieldName + ": " + sIndex);
					} else {
						stmt.execute(sIndex);
					}
				} else {
					/** XML index is present. Add the path to the existing index */
					String sCheckIndexExists = "select count(x.path) from user_xml_indexes, " + "xmltable ('$t/parameters/paths/path' passing parameters as \"t\" columns path VARCHAR(200) PATH '.') as x " + "where table_name='" + orclName + "' and x.path = '/row/c" + attributeNumber + "'";
					// An existing index gains the new path with INCLUDE ADD instead of a second
					// index.
					String sAlterIndex = "alter index " + indexName + " rebuild parameters ('PATHS (INCLUDE ADD (/row/c" + attributeNumber + "))')";
					if (bGenerateScript) {
						logger.info("Check if this xpath is already indexed by running: {}", sCheckIndexExists);
						logger.info("If xpath already not indexed, alter the existing index by running: {}", sAlterIndex);
					} else {
						rs = stmt.executeQuery(sCheckIndexExists);
						rs.next();
						if (rs.getInt(1) == 0) {
							stmt.execute(sAlterIndex);
						} else {
							errorStmt = "XPATH already indexed";
							return false;
						}
					}
				}
			} catch (SQLException e) {
				logger.error("Exception while creating XML index on the table: ", e);
				errorStmt = "Exception while creating XML index on the table";
				return false;
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
				} catch (SQLException e) {
					/** Exception ignored */
				}
			}
			return true;
		} else {
			/** Field to be indexed is SV type */
			/** 3. Create a virtual column for SV field */
			String addColumn = "alter table " + orclName + " add (" + sActualFieldName + sColType + "AS (CAST(extractValue" + "(xmlrecord,'/row/c" + attributeNumber + "') AS" + sColType + ")))";
			try {
				logger.debug("Creating virtual column");
				/** Execute the add column statement */
				if (bGenerateScript) {
					logger.info("Create virtual column as: {}", addColumn);
				} else {
					stmt = conn.createStatement();
					/** Execute the alter table statement */
					stmt.execute(addColumn);
					conn.commit();
				}
			} catch (SQLException e) {
				errorStmt = "Exception while creating virtual column, check log for details";
				logger.error("Exception while creating virtual column: {}", e);
				return false;
			}
			/** Step 4: Build createIndex statement */
			createIndexStmt = createIndexStmt.concat(indexName).concat(" ON ").concat(orclName).concat("(").concat(sActualFieldName).concat(",1)");
			/** 4. Replace the extractFunction with actual column name in view */
			viewCreateStmt = viewCreateStmt.replace(indexClause + " ", "a.");
			/**
			 * Step 5: Execute create index statement in the database and
			 * re-create the view
			 */
			if (bGenerateScript) {
				if (bCreateIndex) {
					logger.info("Create index statement: {}", createIndexStmt);
				}
				logger.info("Recreate view as: {}", viewCreateStmt);
			} else if (bCreateIndex) {
				/**
				 * Execute create index and drop/re-create view (This is
				 * performed for only when function based index is false and
				 * option to create index is true
				 */
				try {
					logger.debug("Create index");
					dta.executeNonTransactionalSQL(createIndexStmt);
					addToResult("Index has been created");
					logger.debug("Re-create view");
					dta.executeNonTransactionalSQL(viewCreateStmt);
					addToResult("View has been re-created");
				} catch (SQLException e) {
					logger.error("Exception: {}", e);
					errorStmt = "Exception captured, please check log file for details";
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Step 1: retrieve the view name from the file name variable passed from
	 * the input
	 */
	private boolean getViewName() {
		try {
			/** Get the file details from TAFJ VOC */
			item = session.getDB().getVoc().getVocItem(dbSpecific, sBasicFileName, conn);
		} catch (FileNotFoundException e) {
			/** File not present in TAFJ VOC */
			errorStmt = "File " + sBasicFileName + " is not present in TAFJ_VOC";
			return false;
		}
		/** Obtain the oracle name from the list of properties */
		orclName = item.getTableName();
		/** Obtain the Dict name of the file */
		dictName = item.getDictName();
		/** Obtain the file type of the variable */
		isXML = item.getType().toString().equals("X");
		if (isXML) {
			/** Check that the Oracle name is set */
			if (orclName != null) {
				/** Step 1: Obtain view name of the oracle table */
				String viewName = item.getViewName(session.prefixNameView);
				/** 2: create statement */
				try {
					stmt = conn.createStatement();
					// WHERE 1=2 returns no rows but fails if the view does not exist.
					try (ResultSet rs = stmt.executeQuery("SELECT RECID FROM " + viewName + " WHERE 1=2")) {
						/** View exists - Return success */
					} catch (SQLException e) {
						throw (e);
					}
				} catch (SQLException e) {
					logger.error("Exception while computing view name: ", e);
					errorStmt = "Exception while computing view name. Check log file for more details.";
					/** Exception captured, return failed */
					return false;
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (SQLException ex) {
						/** Exception ignored */
					}
				}
				// Quotes are removed so the name can be passed to DDL lookups.
				this.viewName = viewName.replaceAll("\"", "");
			} else {
				errorStmt = "Oracle name is null for " + sBasicFileName + " in TAFJ VOC";
				return false;
			}
		} else {
			errorStmt = "File " + orclName + " is not XML file, EXT-INDEX supported only on XML files";
			return false;
		}
		return true;
	}

	/**
	 * Method to check that the index has been created
	 * 
	 * @return
	 */
	private boolean assertIndexCreation() {
		try {
			stmt = conn.createStatement();
			// Cast holds only for Oracle; this is called only from the Oracle function-index path.
			rs = stmt.executeQuery(((OracleSpecific) conn.getDbSpecific()).getIndexAssertStmt(orclName, indexName));
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			logger.error("Exception while asserting index creation: ", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					/** Exception ignored */
				}
			}
		}
		return false;
	}

	/**
	 * Method within which the index clause is extracted
	 * 
	 * @return
	 */
	private boolean getIndexClause() {
		try {
			/** Obtain the DDL SQL statement of the view */
			extractDDLSQL = dbSpecific.getViewDDLStmt(viewName, conn.getMetaData().getUserName());
			stmt = conn.createStatement();
			/** 2: Retrieve view DDL statement */
			rs = stmt.executeQuery(extractDDLSQL);
			rs.next();
			// Only the first row of the DDL query is read; an empty result makes getString throw
			// SQLException, reported as a DDL extraction error.
			viewCreateStmt = rs.getString(1).trim();
			/** 3: Extract column in which pseudo invocation is used */
			int fieldIndex, pseudoIndex = -1, commaIndex = -1;
			/**
			 * Locate the field in the view definition. If no extraction clause
			 * precedes it, it is a pseudo field
			 */
			fieldIndex = viewCreateStmt.indexOf("\"" + sActualFieldName + "\"");
			if (fieldIndex > -1) {
				if (isOracle) {
					// Oracle views name the column twice, so the second quoted occurrence is the
					// end of the clause and the search for "extract" runs backward from it.
					commaIndex = viewCreateStmt.indexOf("\"" + sActualFieldName + "\"", fieldIndex + 1);
					// lastIndexOf with -1 as start (second occurrence absent) returns -1, so a
					// single occurrence is reported as a pseudo field.
					pseudoIndex = viewCreateStmt.lastIndexOf("extract", commaIndex);
					if (pseudoIndex == -1) {
						errorStmt = "Error: Field " + sFieldName + " is a pseudo field";
						return false;
					} else {
						indexClause = viewCreateStmt.substring(pseudoIndex, commaIndex).trim();
					}
					/**
					 * Build up the clause to be used for functional based
					 * index/XML index
					 */
					if (bFunctionIndex && bnumCast) {
						/** 4a: Replace with TO_NUMBER */
						indexClause = "TO_NUMBER(" + indexClause + ")";
					}
				} else if (isSQLServer) {
					commaIndex = fieldIndex;
					pseudoIndex = viewCreateStmt.lastIndexOf("a.XMLRECORD", commaIndex);
					if (pseudoIndex == -1) {
						errorStmt = "Error: Field " + sFieldName + " is a pseudo field";
						return false;
					} else {
						// The +2 skips the "a." alias so the clause starts at XMLRECORD, matching
						// the "@" prefix added in the SQL Server function body.
						indexClause = viewCreateStmt.substring(pseudoIndex + 2, commaIndex).trim();
					}
				} else if (isDB2) {
					commaIndex = fieldIndex;
					pseudoIndex = viewCreateStmt.lastIndexOf("XMLCAST(", commaIndex);
					if (pseudoIndex == -1) {
						errorStmt = "Error: Field " + sFieldName + " is a pseudo field";
						return false;
					} else {
						indexClause = viewCreateStmt.substring(pseudoIndex, commaIndex).trim();
					}
				}
				if (isOracle) {
					/** Extract attribute number from extract clause */
					attributeNumber = indexClause.substring(indexClause.indexOf("/row/c") + 6, indexClause.indexOf("[position"));
				} else if (isSQLServer) {
					/** Extract attribute number from XMLQUERY clause */
					String sAttrClause = ")";
					if (indexClause.contains("[@m")) {
						sAttrClause = "[@m";
					}
					// SQL Server clauses end the attribute number at "[@m" for multi-value columns
					// and at ")" otherwise, e.g. "/row/c7)" gives "7".
					attributeNumber = indexClause.substring(indexClause.indexOf("/row/c") + 6, indexClause.indexOf(sAttrClause));
				} else if (isDB2) {
					/** Extract attribute number from XMLCAST(XCMLQUERY) clause */
					attributeNumber = indexClause.substring(indexClause.indexOf("/row/c") + 6, indexClause.indexOf('['));
				}
				// A view column named field_attr (e.g. NAME_5) marks the field as multi-value; the
				// clause of that column then replaces the single-value clause.
				if (viewCreateStmt.contains((sActualFieldName + "_" + attributeNumber))) {
					isFieldMV = true;
					/** Get search index for the field value followed by underscore */
					int iMVIndex = viewCreateStmt.indexOf("\"" + sActualFieldName + "_" + attributeNumber), iPreviousMVIndex = 0;
					if (isOracle) {
						// Oracle again needs the second quoted occurrence of the multi-value
						// column to bound the backward search.
						iMVIndex = viewCreateStmt.indexOf("\"" + sActualFieldName + "_" + attributeNumber, iMVIndex + 1);
						iPreviousMVIndex = viewCreateStmt.lastIndexOf("extract", iMVIndex);
					} else if (isSQLServer) {
						iPreviousMVIndex = viewCreateStmt.lastIndexOf("a.XMLRECORD", iMVIndex);
					} else {
						iPreviousMVIndex = viewCreateStmt.lastIndexOf("XMLQUERY(", iMVIndex);
					}
					/** Use the clause of the multi-value column as index clause */
					indexClause = viewCreateStmt.substring(iPreviousMVIndex, iMVIndex);
					if (isOracle) {
						// Oracle multi-value paths use extractValue, the form the XML index path
						// and virtual column expect.
						indexClause = indexClause.replace("extract", "extractValue");
					}
				}
				if (isFieldMV) {
					// Promoted columns hold one value per row, so multi-value fields are refused
					// when one is requested.
					if (bCreatePColumn) {
						errorStmt = "Promoted Column not applicable for multi-value column " + sFieldName;
						return false;
					}
				}
			} else {
				errorStmt = "Field " + sFieldName + " not available in " + sBasicFileName;
				return false;
			}
		} catch (SQLException e) {
			logger.error("Error while extracting DDL statement: ", e);
			errorStmt = "Error while extracting DDL statement. Check log file for more details.";
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					/** Exception ignored */
				}
			}
			/** Finally statement not required as stmt object is common */
		}
		return true;
	}

	/**
	 * Method for deletion of EXT INDEX passed as a call from other command
	 * 
	 * @param sBasicFileName
	 * @param sFieldName
	 * @param conn
	 * @param bCreateIndex
	 * @return
	 */
	public List<IDBToolsResult> deleteExtIndex(final String sBasicFileName, final String sFieldName, final T24JDBCConnection conn, final boolean bCreateIndex) {
		this.sBasicFileName = sBasicFileName;
		this.conn = conn;
		/** Set the isOracle and other DB variables of Index */
		determineDBSpecific();
		/**
		 * Step 1: retrieve the view name from the file name variable passed from
		 * the input
		 */
		if (!getViewName()) {
			/** View name could not be obtained */
			prepareResult(errorStmt);
			flushResult();
			return rows;
		}
		/** Step 2b: convert the jQL name to actual field name */
		sActualFieldName = jSystem.convertNameJQLField(dbSpecific, sFieldName);
		if (sActualFieldName.startsWith("\"")) {
			/** Remove the surrounding quotes of the converted name */
			sActualFieldName = sActualFieldName.substring(1, sActualFieldName.length() - 1);
		}
		// Default drop name IX_table_field matches indexes from non-Oracle creation and Oracle
		// single-value XML indexes.
		String sIndexName = "IX_" + orclName + "_" + sActualFieldName;
		if (isOracle) {
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(dbSpecific.getViewDDLStmt(viewName, conn.getMetaData().getUserName()));
				/**
				 * Obtain the view definition of the table and check if it
				 * contains fieldname_ (Checking for MV)
				 */
				if (rs.next()) {
					extractDDLSQL = rs.getString(1);
				}
				rs.close();
			} catch (SQLException e) {
				logger.error("Exception while extracting view DDL: ", e);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException ex) {
						/** Exception ignored */
					}
				}
			}
			if (extractDDLSQL != null && extractDDLSQL.contains("\"" + sActualFieldName + "\"")) {
				/** Field exists in the table */
				int startIndex = extractDDLSQL.indexOf("\"" + sActualFieldName + "\"") + sActualFieldName.length() + 2;
				/** The next quoted name in the view definition */
				int iFirstQuote = extractDDLSQL.indexOf('"', startIndex);
				int iSecondQuote = extractDDLSQL.indexOf('"', iFirstQuote + 1);
				// The next quoted name after the field is checked for field_, marking a
				// multi-value field.
				if (extractDDLSQL.substring(iFirstQuote, iSecondQuote + 1).contains((sActualFieldName + "_"))) {
					isFieldMV = true;
					/** Field name exists - Obtain the index clause */
					if (!getIndexClause()) {
						prepareResult(errorStmt);
						flushResult();
						return rows;
					}
				}
				if (bCreateIndex) {
					/** Drop function based index */
					/** Step 2a: Obtain the index clause from sActualField name */
					if (!getIndexClause()) {
						prepareResult(errorStmt);
						flushResult();
						return rows;
					}
					// Function indexes are named IX_table_Cn, so the attribute number from the
					// clause sets the drop name.
					sIndexName = "IX_" + orclName + "_C" + attributeNumber;
				} else {
					if (isFieldMV) {
						/** Field is MV, drop index from XMLRecord column */
						String sXmlIndexName = "IX_" + orclName;
						try {
							/** XPaths indexed on the table */
							List<String> xpathList = new ArrayList<>();
							stmt = conn.createStatement();
							rs = stmt.executeQuery("select x.path from user_xml_indexes," + "xmltable ('$t/parameters/paths/path' passing parameters as \"t\" columns path " + " VARCHAR(200)  PATH '.') as x " + "where table_name='" + orclName + "'");
							while (rs.next()) {
								xpathList.add(rs.getString(1));
							}
							if (xpathList.isEmpty()) {
								addToResult(orclName + " does not have any xml index");
							} else {
								if (!xpathList.contains("/row/c" + attributeNumber)) {
									addToResult("EXT-INDEX not available for this field " + sFieldName);
								} else {
									/** XPath of the field is indexed */
									if (xpathList.size() == 1) {
										stmt.execute("DROP INDEX " + sXmlIndexName);
										conn.commit();
										addToResult("Index dropped on the table " + sBasicFileName + " for the field " + sFieldName);
									} else {
										/**
										 * More than one xpath indexed on
										 * XMLRecord
										 */
										stmt.execute("ALTER INDEX " + sXmlIndexName + " REBUILD PARAMETERS ('PATHS (INCLUDE REMOVE (/row/c" + attributeNumber + "))')");
										conn.commit();
										addToResult("Index " + sXmlIndexName + " has more than one xpath, please remove the index manually");
									}
								}
							}
						} catch (Exception e) {
							logger.error("Exception thrown while dropping index {}: {}", sXmlIndexName, e);
							addToResult("Exception while dropping index, please check log for details");
						} finally {
							if (stmt != null) {
								try {
									stmt.close();
								} catch (SQLException ex) {
									/** Exception ignored */
								}
							}
							if (rs != null) {
								try {
									rs.close();
								} catch (SQLException ex) {
									/** Exception ignored */
								}
							}
						}
						return rows;
					}
				}
			} else {
				/** Field not available in the table */
				addToResult("Field " + sFieldName + " not available in the table");
				return rows;
			}
		}
		String sDropIndex = "DROP INDEX " + sIndexName;
		if (isSQLServer) {
			// SQL Server DROP INDEX needs the owning table.
			sDropIndex = sDropIndex + " on dbo." + orclName;
		}
		try {
			/** Come into this segment with index clause if funciton-based */
			/** Step 3: Drop function based index */
			stmt = conn.createStatement();
			stmt.execute(sDropIndex);
			conn.commit();
			addToResult("Index dropped on the table " + sBasicFileName + " for the field " + sFieldName);
		} catch (Exception e) {
			logger.error("Exception thrown while dropping index {}: {}", sIndexName, e);
			addToResult("Exception while dropping index, please check log for details");
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					/** Exception ignored */
				}
			}
			/** No finally segment needed as rs object is not used */
		}
		return rows;
	}

	/**
	 * @param session
	 *            must be set with the active jSession
	 */
	@Override
	public void setUpSession(final jSession session) {
		this.session = session;
	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.SQLCommand;
	}

	public void setbCreateIndex(final boolean bCreateIndex) {
		this.bCreateIndex = bCreateIndex;
	}

	/**
	 * @param bXMLIndex
	 *            the bXMLIndex to set
	 */
	public void setbXMLIndex(final boolean bXMLIndex) {
		this.bXMLIndex = bXMLIndex;
	}

	public void setbCreatePColumn(final boolean bCreatePColumn) {
		this.bCreatePColumn = bCreatePColumn;
	}

	public void setbCreateNumber(final boolean bCreateNumber) {
		if (bCreateNumber) {
			// Only true changes the column type; false keeps the current type.
			this.sColType = " NUMBER(30) ";
		}
	}
}
