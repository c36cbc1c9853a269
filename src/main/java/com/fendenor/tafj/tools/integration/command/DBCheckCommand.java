/*
 * Runs database consistency checks from a piped command string: numeric data, missing tables and
 * column lengths, each tested against the VOC table descriptors. setUpSession must run first,
 * because it supplies the connection, database dialect and VOC used to load the descriptors. For
 * each check, the descriptors are loaded once and cached. They are then dealt round-robin onto
 * three stacks, and each stack goes to a worker callable with its own new jSession on a fixed
 * thread pool. Each worker's findings are appended to a log file for that check under the TAFJ
 * home, and the pool is shut down after each check and rebuilt for the next.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.exception.H2Errors;
import com.fendenor.tafj.common.exception.SQLErrors;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import com.fendenor.tafj.jql.JQL2SQLCompiler;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.tql.TQLResults;
import com.fendenor.tafj.tql.TQLRow;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DBCheckCommand extends LoggableCommand implements
		DBToolsCommand{

	/**
	 * Caller's session, stored by setUpSession; workers do not use it, since initAndRun gives each
	 * worker a new jSession.
	 */
	jSession session;

	final Logger logger = LoggerFactory.getLogger("DATABASE");

	/**
	 * Sets the pool size, the number of descriptor stacks and the number of workers submitted.
	 * initAndRun reads result.get(i) for i below this value, so all three must stay equal.
	 */
	final int NUMTHREADS=3;

	/**
	 * Used, together with dbspecific, only to load the VOC descriptors in initAndRun.
	 */
	private T24JDBCConnection conn = null;

	private JDBCSpecific dbspecific = null;

	/**
	 * Created lazily by initAndRun and set back to null after every check, so each check gets a
	 * fresh pool.
	 */
	private ExecutorService executor = null;
	private Voc voc = null;
	/**
	 * Filled on the first initAndRun and reused by every later check run by this instance.
	 */
	private Hashtable<String, jTableDescriptor> descriptors = null;
	
	private String[] commands = null;
	/**
	 * Collects the non-empty worker results of every check run by this instance; execute copies
	 * from it at the end.
	 */
	private ArrayList<WorkResult> workResults = new ArrayList<WorkResult>(); 
	
	/**
	 * Selects both the worker's test and the log file name. CHECKREADWRITE has a log file but no
	 * worker branch and no command string, so a worker given it returns null.
	 */
	private enum RunType {
		CHECKLENGTHS,
		CHECKMISSINGTABLES,
		CHECKNUMERICS,
		CHECKREADWRITE
	};	
	
	/**
	 * Must be called before execute, because initAndRun dereferences voc and uses conn and
	 * dbspecific.
	 */
	public void setUpSession(jSession session) {
		this.session = session;

		conn = this.session.getDB().getConductor().getConnection(true);

		dbspecific = session.getDB().getConductor().getDta().getDBSpecific();
		voc = session.getDB().getVoc();
	}
	
	/**
	 * Runs one check across NUMTHREADS workers and waits for all of them before returning, so
	 * piped checks run one after another.
	 */
	private void initAndRun(RunType runType) {
		if (executor == null)
			executor = Executors.newFixedThreadPool(NUMTHREADS);

		// The VOC is read from the database only once; a second check in the same execute reuses
		// these descriptors.
		if (descriptors == null) {
			System.out.println("\t\tGetting VOC Items...");
			descriptors = voc.getAllItemFromDatabase(dbspecific, conn, false);
			System.out.println("\t\tVOC Items retrieved...");
		}
		
		List<Future<WorkResult>> workerResults = new ArrayList<Future<WorkResult>>();

		// With more than one piped command, this check still runs once: each piped command calls
		// initAndRun for its own check.
		ArrayList<Stack<jTableDescriptor>> result = splitDescriptors(descriptors);
		// Worker i receives stack i, so every descriptor goes to exactly one worker.
		for (int i=0; i<NUMTHREADS; i++) {
			jSession session = new jSession();
			LoggableCommandWorker loggableCommandWorker = new LoggableCommandWorker(session, runType, result.get(i));
			Future<WorkResult> f = executor.submit(loggableCommandWorker);
			workerResults.add(f);
		}

		int threadCount = workerResults.size();
		int currThreadNo=0;
		// Futures are waited on in submission order; get blocks until that worker ends. An
		// interrupted wait or a worker exception is printed, and that worker's results are
		// dropped.
		for (Future<WorkResult> f : workerResults) {
			try {
				currThreadNo++;
				WorkResult wr = f.get();
				// A null result (CHECKREADWRITE, or an empty stack in checkNumerics) and an empty
				// result are neither stored nor logged.
				if (wr != null && wr.getResults().size() > 0) {
					workResults.add(wr);
					// The summary is requested only for the third future. If that worker found
					// nothing, no summary is printed even when the others did find something.
					logResult(wr, (currThreadNo == threadCount ? true : false));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (java.util.concurrent.ExecutionException e) {
				e.printStackTrace();
			}
		}

		// Shut down and cleared so that the next initAndRun builds a new pool.
		executor.shutdown();
		executor = null;
	}
	
	@SuppressWarnings("resource")
	private void logResult(WorkResult wr, boolean printSummary) {
		
		// Log files go under TAFJ home plus "/log/"; a run type with no matching branch leaves
		// path as the home directory itself.
		String path = TAFJSystem.getInstance().getHome().getAbsolutePath();
		RunType runType = wr.getRunType();
		PrintWriter outStream = null;
		List<IDBToolsResult> results = wr.getResults();
		try {
			if (runType == RunType.CHECKLENGTHS) {
				path += "/log/DBCheckLengths.txt";
			} else if (runType == RunType.CHECKNUMERICS) {
				path += "/log/DBCheckNumerics.txt";
			} else if (runType == RunType.CHECKMISSINGTABLES) {
				path += "/log/DBCheckMissingTables.txt";
			} else if (runType == RunType.CHECKREADWRITE) {
				path += "/log/DBCheckReadWrite.txt";
			}
			// FileWriter is opened in append mode, so repeated runs add to the same file instead
			// of replacing it.
			outStream = new PrintWriter(new BufferedWriter(new FileWriter(path, true)));

			for (IDBToolsResult result : results) {
				outStream.println(result.toString());
			}
			// The list cleared here is the same object held in workResults, so later readers of
			// that WorkResult see it empty. The second close in finally has no further effect on
			// the closed writer.
			outStream.close();
			results.clear();
			
			if (printSummary) {
				help(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (outStream != null)
				outStream.close();
		}
	}
	
	/**
	 * Deals descriptors round-robin: with 7 descriptors and 3 threads the stacks get 3, 2 and 2.
	 * Which descriptor lands where follows Hashtable iteration order, which is not defined.
	 */
	private ArrayList<Stack<jTableDescriptor>> splitDescriptors(Hashtable<String, jTableDescriptor> descriptors) {
		Set<?> set = descriptors.entrySet();
		Iterator<?> i = set.iterator();
		int counter = 0;
		descriptors.size();
		ArrayList<Stack<jTableDescriptor>> result = new ArrayList<Stack<jTableDescriptor>>();
		
		for (int j=0; j<NUMTHREADS; j++) {
			result.add(new Stack<jTableDescriptor>());
		}
		
		// Distribute the descriptors round-robin over the worker stacks
		while (i.hasNext()) {
			Map.Entry<String, jTableDescriptor> me = (Map.Entry<String, jTableDescriptor>)i.next();
			result.get(counter % NUMTHREADS).push(me.getValue());
			counter++;
		}
		
		return result;
	}

	/**
	 * Joins the arguments, splits them on '|', runs each recognised check in order, and returns
	 * whatever the collected WorkResults still hold.
	 */
	public List<IDBToolsResult> execute(String[] value) {

		StringBuilder bldr = new StringBuilder();
		for (String v : value) {
			bldr.append(v);
			bldr.append(" ");
		}

		// Arguments are joined with single spaces, so {"CHECK", "LENGTH|USAGE"} becomes "CHECK
		// LENGTH|USAGE".
		String values = bldr.toString().trim();

		try {
			commands = values.split("\\|");

			for (String command : commands) {

				IDBToolsConsole addResult = parentConsole;

				// Segments are compared without trimming and ignoring case. "check length|usage"
				// matches both commands, but "CHECK LENGTH | USAGE" matches neither, and unmatched
				// segments are skipped silently.
				if (command.equalsIgnoreCase("USAGE")) {
					help(null);
					continue;
				} else if (command
						.equalsIgnoreCase("CHECK NUMERICS")) {
					checkNumerics();
					continue;
				} else if (command
						.equalsIgnoreCase("CHECK MISSING TABLE")) {
					checkMissingTables();
					continue;
				} else if (command
						.equalsIgnoreCase("CHECK LENGTH")) {
					checkLengths();
					continue;
				}
			}
		} catch (Exception e) {
			// Any exception stops the remaining segments; its message is added as a result and
			// logged with the full command text.
			addToResult(e.getMessage());
			logger.error("DBCheckCommand error: " + values + " / " + e.getMessage());
		}

		// Each list here has already been cleared by logResult after writing, so only entries
		// added to it afterwards would reach rows.
		for (WorkResult r : workResults) {
			rows.addAll(r.getResults());
		}
		
		return rows;

	}


	/**
	 * Prints a banner with the configured JDBC URL and the log location, then runs the length
	 * check on the workers.
	 */
	private void checkLengths() {
		System.out.println();
		System.out.println("Running checkLengths on database " + TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url"));
		System.out.println("TAFJ_HOME is " + TAFJSystem.getInstance().getHome());
		System.out.println("It will check all lengths defined in dictionarys against max length in the table (will take considerable time to run).");
		System.out.println("Results under "+ TAFJSystem.getInstance().getHome() + "/log/DBCheckLengths.txt");
		System.out.println();

		this.initAndRun(RunType.CHECKLENGTHS);
	}

	/**
	 * Prints a banner, then runs the missing-table check on the workers.
	 */
	private void checkMissingTables() {
		System.out.println();
		System.out.println("Running checkMissingTables on database " + TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url"));
		System.out.println("TAFJ_HOME is " + TAFJSystem.getInstance().getHome());
		System.out.println("It will check all tables in the voc to see if they exist.");
		System.out.println("Results under "+ TAFJSystem.getInstance().getHome() + "/log/DBCheckMissingTables.txt");
		System.out.println();
		this.initAndRun(RunType.CHECKMISSINGTABLES);
	}

	/**
	 * Prints a banner, then runs the numeric and right-justified RECID checks on the workers.
	 */
	private void checkNumerics() {
		System.out.println();
		System.out.println("Running checkNumerics on database " + TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url"));
		System.out.println("TAFJ_HOME is " + TAFJSystem.getInstance().getHome());
		System.out.println("It will check all dicts specified as numeric have matching data that is all numeric.");
		System.out.println("Then it will check whether a table marked as right justified in TAFJ_VOC contains a non numeric RECID");
		System.out.println("A ModelBank database takes about 15 minutes to run.");
		System.out.println("Results under "+ TAFJSystem.getInstance().getHome() + "/log/DBCheckNumerics.txt");
		System.out.println();
		this.initAndRun(RunType.CHECKNUMERICS);
	}
	
	/**
	 * Worker thread
	 */
	private class LoggableCommandWorker extends LoggableCommand implements Callable<WorkResult> {

		private RunType runType;
		/**
		 * Read by index with get, never popped, so the stack's contents stay in place while the
		 * worker runs.
		 */
		private Stack<jTableDescriptor> voc;
		private jSession session;
		
		public LoggableCommandWorker(jSession session, RunType runType, Stack<jTableDescriptor> voc) {
			this.voc = voc;
			this.runType = runType;
			this.session = session;
		}
		
	    /**
	     * Dispatches on runType; for CHECKREADWRITE no branch matches and null is returned without
	     * a message.
	     */
	    public WorkResult call() throws Exception {
	    	
	    	WorkResult wr = null;
	    	
	    	if (runType == RunType.CHECKLENGTHS) {
	    		wr = checkLengths();
				if (wr == null || wr.getResults().size() == 0) {
					System.out.println("Found no results for " + runType.CHECKLENGTHS + " for thread: " + Thread.currentThread());
				}
	    	} else if (runType == RunType.CHECKNUMERICS) {
    			wr = checkNumerics();
				if (wr == null || wr.getResults().size() == 0) {
					System.out.println("Found no results for " + runType.CHECKNUMERICS + " for thread: " + Thread.currentThread());
				}
	    	} else if (runType == RunType.CHECKMISSINGTABLES) {
	    		wr = checkMissingTables();
				if (wr == null || wr.getResults().size() == 0) {
					System.out.println("Found no results for " + runType.CHECKMISSINGTABLES + " for thread: " + Thread.currentThread());
				}
	    	}

	    	return wr;
	    }

	    /**
	     * Check a table has fields in the correct lengths
	     */
	    private WorkResult checkLengths() {

	    	ResultSet rs = null;
	    	
			T24JDBCConnection connection = null;
			String prefix = null;
			JDBCSpecific dbspecific = null;
			Statement col_stmt = null;

			// Connection and dialect come from the worker's own session, not from the outer
			// command's conn.
			connection =  session.getDB().getConductor().getDta().getConnection();

			dbspecific = session.getDB().getConductor().getDta().getConnection().getDbSpecific();

			ResultSet rs1 = null;

			JQL2SQLCompiler compiler = new JQL2SQLCompiler(session, connection, dbspecific);
			String lengthfunction = null;
			
			// Chooses the SQL string-length function by dialect; any other dialect leaves it null,
			// and that text goes into the query.
			if (dbspecific instanceof OracleSpecific || dbspecific instanceof DB2Specific || dbspecific instanceof H2Specific || dbspecific instanceof PostgresqlSpecific) {
				lengthfunction="length";
			} else if (dbspecific instanceof SqlServerSpecific) {
				lengthfunction="len";
			}

			try {
				int i = 0;
				jTableDescriptor descriptor;

				// Walks the stack by index; the null test also stops at the first null entry.
				while (i < voc.size() && ((descriptor = voc.get(i++)) != null)) {
					if (descriptor.getType() == TableType.DIRECTORY)
						continue;

					Hashtable<String, jQLColumn> hashJQLColumns = new Hashtable<String, jQLColumn> ();

					compiler.doDictItems(hashJQLColumns, descriptor);

					String table = descriptor.getTableName();
					// Tables with one or fewer dictionary columns, or with no table name, are not
					// checked.
					if (hashJQLColumns.size() > 1 && table != null) {

						String query = "SELECT ";

						try {
							// Looks up the columns of the prefixed table name, with no catalog or
							// schema filter.
							rs1 = connection.getMetaData().getColumns(null, null, session.prefixNameView + table, null);

							int colcount = 0;
							ArrayList<String> colNames = new ArrayList<String>();

							while (rs1.next()) {
								String colname = rs1.getString("COLUMN_NAME");

								if (colname.equals("RECID"))
									continue;

								int dataType = rs1.getInt("DATA_TYPE");

								String str = null;
								if (colcount > 0)
									str=",";
								// Only VARCHAR columns are measured. colcount counts just those,
								// so the comma goes before each one after the first. Columns A and
								// B give "SELECT max(length(A)) A,max(length(B)) B".
								if (dataType == Types.VARCHAR) {
									colNames.add(colname);
									String colStr;

									if (str==null)
										colStr="max("+lengthfunction+"("+colname+")) " + colname;
									else
										colStr=str+"max("+lengthfunction+"("+colname+")) " + colname;
									colcount++;

									query += colStr;
								}
							}

							rs1.close();

							// No VARCHAR column besides RECID means there is nothing to measure
							// for this table.
							if (query.equals("SELECT ")) {
								continue;
							}

							query += " FROM \"" + session.prefixNameView + table + "\"";

							if (DBCheckCommand.this.logger.isDebugEnabled()) {
								DBCheckCommand.this.logger.debug(" CHECKLENGTH executing: " + query);
							}

							col_stmt = connection.createStatement();
							rs = col_stmt.executeQuery(query);

							int k=0;
							// The aggregate query returns a single row holding the longest value
							// of each measured column.
							while (rs.next()) {
								String s=null;
								
								for (String colName : colNames) {
									
									// An empty table yields a null max, which getInt reads as 0;
									// that is skipped by the length <= 0 test, as are THE_RECORD
									// columns.
									int length = rs.getInt(colName);
									if (colName.equals("THE_RECORD") || length <= 0)
										continue;
									
									// A non-null return means the stored data is longer than the
									// dictionary allows.
									jQLColumn jql = checkCols(length, colName, hashJQLColumns);
									
									if (jql != null) {
										String errorMsg = null;

										errorMsg = "VOCITEM: " + descriptor.getRecId() + " Table: "
												+ table + " with field " + colName
												+ " has length "
												+ length + " where defined length is " + jql.getLength();

										System.out.println(errorMsg);
										
										prepareResult(errorMsg);
										flushResult();
										
									}
								}
							}

							rs.close();
							col_stmt.close();
						} catch (java.sql.SQLException sqlE) {
							// skip tables that cannot be checked
						} finally {

							// Runs whether or not the query failed, so the statement and metadata
							// result set from this table are closed before the next table.
							if (col_stmt != null) {
								try {
									col_stmt.close();
									if (rs != null)
										rs.close();
								} catch (SQLException e) {
								}
							}
							
				    		if (rs1 != null) {
								try {
									rs1.close();
								} catch (SQLException e) {
									e.printStackTrace();
								}
				    		}
						}                

					}
				}
			} catch (EmptyStackException ese) {
				//empty stack
			}

			// Returns this worker's own rows, tagged with the run type so logResult chooses the
			// right file.
			return new WorkResult(rows, runType);
	    }

	    /**
	     * Looks up the dictionary definition of the column and compares its length
	     * @param length length returned by the database
	     * @param colName name of the column in the database
	     * @param hashColumnFieldLengths definition of the columns in the dictionary
	     * @return null if no issue found, otherwise the column from dictionary
	     */
	    private jQLColumn checkCols(int length, String colName, Hashtable<String, jQLColumn> hashColumnFieldLengths) {

	    	if (colName == null)
	    		return null;
	    	
	    	// Dictionary entries are keyed by the converted column name, so the database name is
	    	// converted back before the lookup; a column with no entry is never flagged.
	    	jQLColumn jql = hashColumnFieldLengths.get(jSystem.convertNameReverse(colName));
	    	
	    	if (jql == null)
	    		return null;
	    	
	    	int definedLength = jql.getLength();
	    	
	    	// A defined length of -1 means no limit is set. Otherwise, with a defined length of
	    	// 35, a stored length of 40 is flagged but 35 is not.
	    	if (definedLength != -1) {
		    	if (definedLength < length)
		    		return jql;
	    	}
	    	
    		return null;
	    }

	    /**
	     * Checks voc vs db for missing tables
	     */
	    private WorkResult checkMissingTables() {

			ResultSet rs = null;
			Statement stmt = null;
			
			JDBCSpecific dbspecific = null;

			dbspecific = session.getDB().getConductor().getDta().getConnection().getDbSpecific();
			
			try {
				int i = 0;
				jTableDescriptor descriptor;

				// Same index walk as checkLengths; DIRECTORY descriptors are skipped.
				while (i < voc.size() && ((descriptor = voc.get(i++)) != null)) {
					if (descriptor.getType() == TableType.DIRECTORY)
						continue;

					try {
						// One statement per descriptor, shared by the table query and the
						// dictionary query and closed in finally.
						stmt = session.getDB().getConductor().getConnection().createStatement();

						if (descriptor.getTableName() != null) {
							// The table name is quoted and used without prefixNameView.
							String query = "SELECT COUNT(*) FROM \"" + descriptor.getTableName() + "\"";

							try {
								rs = stmt.executeQuery(query);
							} catch (SQLException sqlE) {
								int errorcode = sqlE.getErrorCode();

								// Only the "table or view does not exist" code, in either its SQL
								// or its H2 numbering, is reported; every other failure is passed
								// over silently.
								if (SQLErrors.SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST.getSQLErrorNum() == errorcode || 
										H2Errors.SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST.getInternalErrorNum() == errorcode) {

									String errorMsg = "VOCITEM: " + descriptor.getRecId() + " TYPE " + descriptor.getType() + " TABLE: " + descriptor.getTableName() + " doesn't exist.";
									System.out.println(errorMsg);
									prepareResult(errorMsg);
									flushResult();
								}
							}
						}

						// The dictionary table is checked the same way as the data table.
						if (descriptor.getDictName() != null) {
							String query = "SELECT COUNT(*) FROM \"" + descriptor.getDictName() + "\"";

							try {
								stmt.executeQuery(query);
								stmt.close();
							} catch (SQLException sqlE) {
								int errorcode = sqlE.getErrorCode();

								if (SQLErrors.SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST.getSQLErrorNum() == errorcode || 
										H2Errors.SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST.getInternalErrorNum() == errorcode) {

									String errorMsg = "VOCITEM: " + descriptor.getRecId() + " TYPE " + descriptor.getType() + " TABLE DICT: " + descriptor.getDictName() + " doesn't exist.";
									System.out.println(errorMsg);
									prepareResult(errorMsg);
									flushResult();
								}
								try {
									stmt.close();
								} catch (SQLException e) {
									// ignore
								}
							}
						}
					} catch (SQLException sqlE) {
						// ignore
					} finally {
						if (stmt != null) {
							try {
								stmt.close();
							} catch (SQLException sqlE) {
								// ignore
							}
						}
					}
				}
			} catch (EmptyStackException ese) {
				//empty stack
			}

			return new WorkResult(rows, runType);
	    }

	    /**
	     * checkNumerics
	     * Runs two tests.
	     * Firstly it pulls in all dicts that are numeric and runs a select against all values defined in them to ensure they match them.
	     * Secondly it finds any tables in vocitems marked as right justified and checks all RECIDs conform to numeric
	     * @return the collected results, or null if there are no voc items
	     */
	    private WorkResult checkNumerics() {
	    	// An empty stack returns null, which makes call print its "no results" message.
	    	if (voc.size() == 0)
	    		return null;

	    	// Build tql
	    	TQLCommand tqlCmd = new TQLCommand();
			// The TQLCommand is limited to this worker's stack, so each worker scans only its own
			// share of dictionaries.
			tqlCmd.setUpSession(session);
			tqlCmd.setVocItems(voc);

			String[] dictCommands = new String[]{"TYPE=D", "ATTRIBUTE=31", "STARTSWITH=", "\"101\""};
			
			System.out.println("\tGetting matching DICT items for thread: " + Thread.currentThread());
			// Arguments are passed to showDicts unchanged; the returned rows start with a header
			// row, which testNumericDictItems skips.
			TQLResults tqlResults1 = tqlCmd.showDicts(new ArrayList<String>(Arrays.asList(dictCommands)), true, false);
			System.out.println("\tRetrieved matching DICT items. Testing Numerics for thread: " + Thread.currentThread());
			TQLResults matchedRows = testNumericDictItems(tqlResults1);
			System.out.println("\tTesting VocItems for right-justification for thread: " + Thread.currentThread());
			// Right-justified failures are appended to matchedRows, and that same object is
			// returned.
			TQLResults matchedVoc = testRightJustifiedRecordID(matchedRows);
	    	if (matchedVoc != null) {
	    		// All columns of a row are queued and then flushed together, giving one result per
	    		// failing row.
	    		for (Iterator<TQLRow> itr = matchedVoc.getRows().iterator(); itr.hasNext(); ) {
	    			TQLRow row = itr.next();
	    			ArrayList<String> values = row.getColumns();
	    			for (String value : values) {
	    				prepareResult(value);
	    			}
    				flushResult();
	    		}
	    	}
	    	
	    	return new WorkResult(rows, runType);
	    }

	    /**
	     * Runs a numeric conversion of RECID over each right-justified table. A query that fails
	     * for a reason other than a missing table or field is taken as non-numeric data.
	     */
	    private TQLResults testRightJustifiedRecordID(TQLResults rows) {
			ResultSet rs = null;
			Statement stmt = null;
			JDBCSpecific dbspecific = null;

			dbspecific = session.getDB().getConductor().getDta().getConnection().getDbSpecific();
			
			try {
				int i = 0;
				jTableDescriptor descriptor;

				while (i < voc.size() && ((descriptor = voc.get(i++)) != null)) {
					if (descriptor.isRightJustified() == false || descriptor.getType() == TableType.DIRECTORY || descriptor.getTableName() == null)
						continue;

					// The conversion SQL comes from the dialect, so its text differs per database.
					String recidNumericClause = dbspecific.getToNumericClause("RECID", false);

					String tablename = descriptor.getTableName();
					// The table name is used without prefixNameView, unlike testNumericDictItems.
					String query = "SELECT " + recidNumericClause + " FROM \"" + tablename + "\"";

					stmt = null;

					try {
						stmt = session.getDB().getConductor().getConnection().createStatement();
						// Only whether the query fails matters; the result set is never read.
						rs = stmt.executeQuery(query);
					} catch (SQLException sqlE) {
						int errorCode = sqlE.getErrorCode();

						// A missing table or field is not treated as a finding and moves on to the
						// next descriptor.
						if (dbspecific.doesSqlErrorMatch(sqlE, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST))
							continue;
						else if (dbspecific.doesSqlErrorMatch(sqlE, JDBCSpecific.DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST))
							continue;

						String errorMsg = "VOCITEM: " + descriptor.getRecId() + " declared Right Justified doesn't match numeric data with table: " + tablename;
						
						System.out.println(errorMsg);
						TQLRow r = new TQLRow();
						r.addColumn(errorMsg);
						// Appends to the caller's results object instead of building a new one.
						rows.addRow(r);
					} finally {
						if (stmt != null) {
							try {
								stmt.close();
							} catch (java.sql.SQLException se) {
								//ignore
							}
						}
					}
				}
			} catch (EmptyStackException ese) {
				//empty stack
			}

			return rows;
	    }
	    
	    /**
	     * Test attribute 31 items to see if all values are numeric
	     * @param preFetched tqlrows containing the numeric dict items
	     * @return failing dict items
	     */
	    private TQLResults testNumericDictItems(TQLResults preFetched) {

	    	// Collects only the failing dictionary items, one message per row.
	    	TQLResults finalTally = new TQLResults(); 

			ArrayList<TQLRow> tqlRows = preFetched.getRows();
			
			boolean headerRow = true;
			
			JDBCSpecific dbspecific = null;
			dbspecific = session.getDB().getConductor().getDta().getConnection().getDbSpecific();

			for (Iterator<TQLRow> itr = tqlRows.iterator(); itr.hasNext(); ) {
				TQLRow r = itr.next();
				// The first row of showDicts output is a header and is skipped.
				if (headerRow) {
					headerRow = false;
					continue;
				}
				ArrayList<String> cols = r.getColumns();

				// RECID = 0
				// TABLE = 1
				// CONVERSION = 2
				// FIELD NAME = 3
				// FORMAT = 4
				
				String recId = cols.get(0);
				String table = cols.get(1);
				// Dictionary rows with no table name cannot be queried and are skipped.
				if (table == null)
					continue;
				
				String column = cols.get(3);
				String format = cols.get(4);
				// Converts the dictionary field name into the column name used in SQL; it is
				// quoted in the query below.
				String fieldName = jSystem.convertNameJQLField(null, column);
				String s = fieldName;

				String numericclause = dbspecific.getToNumericClause("\""+fieldName+"\"", false);
				// Here the table name carries prefixNameView, matching how checkLengths addresses
				// tables.
				String query = "SELECT " + numericclause + " FROM \"" + session.prefixNameView + table + "\"";

				ResultSet rs = null;
				Statement stmt = null;

				try {
					stmt = session.getDB().getConductor().getConnection().createStatement();
					rs = stmt.executeQuery(query);
				} catch (SQLException sqlE) {

					int errorcode = sqlE.getErrorCode();

					// A missing table or missing column is skipped; any other failure is reported
					// as a numeric problem for that table and column.
					if (dbspecific.doesSqlErrorMatch(sqlE, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST)) {
						continue;
					} else if (dbspecific.doesSqlErrorMatch(sqlE, JDBCSpecific.DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST)) {
						continue;
					}

					String errorMsg = "VOCITEM: " + recId + " Numeric issue with table/col: " + table + "/" + s;

					System.out.println(errorMsg);

					TQLRow row = new TQLRow();
					row.addColumn(errorMsg);
					finalTally.addRow(row);
				} finally {
					if (stmt != null) {
						try {
							stmt.close();
						} catch (java.sql.SQLException se) {
						}
					}
				}
			}

			// Empties the input rows after the scan, so the caller's TQLResults holds nothing
			// afterwards.
			preFetched.getRows().clear();

			return finalTally;
	    }
	}
	
	/**
	 * Pairs a worker's result list with its run type so that logResult can choose the log file.
	 */
	private class WorkResult {
		
		private List<IDBToolsResult> results = null;
		private RunType runType = null;
		
		public WorkResult(List<IDBToolsResult> results, RunType runType) {
			super();
			this.results = results;
			this.runType = runType;
		}

		public List<IDBToolsResult> getResults() {
			return results;
		}

		public RunType getRunType() {
			return runType;
		}
	}

	/**
	 * help dereferences this without a null check, so setParentConsole must be called before USAGE
	 * is run or any summary is printed.
	 */
	private IDBToolsConsole parentConsole;

	public void setParentConsole(IDBToolsConsole addResult) {
		this.parentConsole = addResult;
	}

	/**
	 * Prints the log location when a path is given, then the usage text for every supported
	 * command.
	 */
	private void help(String path) {

		// Called on the console before any help lines are queued.
		parentConsole.unholdFixedData();

		// Only logResult passes a path; USAGE passes null and shows the command list alone.
		if (path != null) {
			prepareResult("Log can be found at : " + path);
			prepareResult("");
			flushResult();
		}

		// Each command name and its description are queued, then flushed together as one result.
		prepareResult("DBCheck Commands");
		prepareResult(
				"The following commands are supported....");
		flushResult();

		prepareResult("<command>|<command2>|<command3>");
		prepareResult(
				"Allows the user to specify more than one command to run from the below (might take quite a bit of time)");
		flushResult();

		prepareResult("CHECK NUMERICS");
		prepareResult(
				"Iterate the dicts searching for numerics defined in attribute 31 and run selects against each to ensure data is all numeric.  Iterate the voc for tables identified as rightjustified and make sure all recids are numeric.");
		flushResult();
		
		prepareResult("CHECK LENGTH");
		prepareResult(
				"Check length of fields against maximum length in column (time consuming).");
		flushResult();
		
		prepareResult("CHECK MISSING TABLE");
		prepareResult(
				"CHECKS TAFJ_VOC to ensure each table referenced exists.");
		flushResult();
	}

	/**
	 * Get this command type
	 * @return the DBCheck command type
	 */
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		// Always reports DBCheck, whatever commands were run.
		return IDBToolsCommand.DBToolsCommandEnum.DBCheck;
	}

}
