/*
 * Builds database views over data-file tables, one or two per VOC item, driven by createViews.
 * createViews gets its items either from a JDBCVocReader or as a single item for the file name
 * passed in. For each item it resolves the table descriptor and field list through a
 * StandardSelectionHandler, drops any older view, and passes cloned field and from-clause lists to
 * createViewsForDB. createViewsForDB builds the columns with processFields or processJSONFields,
 * adds the FROM and JOIN text, and runs the statement. Run counters, the index-name cache, the
 * trace text and any deferred DB2 join definitions are held on the instance and shared across
 * these calls. Pause and cancel requests from the listener are checked once per item, and the
 * outcome of each item is recorded in TAFJ_VIEWDEP and, in the reader path, in the work table.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsTTY;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDatabase;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.T24JDBCConnectionImpl;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.MongodbSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import com.fendenor.tafj.logging.TAFJCommonLogging;
import com.fendenor.tafj.reader.IVocReader;
import com.fendenor.tafj.reader.hash.voc.J4VocItem;
import com.fendenor.tafj.reader.jdbc.JDBCVocReader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * When the constructor gets no listener this object becomes its own listener, so the listener
 * callbacks further down do nothing apart from cancel, pause and resume.
 */
public class ViewCreator implements IDBMigrationListener, TAFJCommonLogging
{
    /**
     * Receives progress and error reports; it is this instance when the constructor is given null,
     * in which case setInfo and setError have no effect.
     */
    private final IDBMigrationListener _listener;
    /**
     * _paused is tested in canWait before each item and cleared by resume; _canceled makes the
     * loop call the listener's exit once and is then set back to false.
     */
    private boolean _paused = false, _canceled = false;
    
    /**
     * Status tags printed after each view name; on Windows plain bracketed text replaces the
     * terminal constants.
     */
    private final String msgDone = (ConstantsOS.isWindows) ? "[DONE ]" : ConstantsTTY.TTY_DONE;
    private final String msgWarn = (ConstantsOS.isWindows) ? "[WARN ]" : ConstantsTTY.TTY_WARN;
    private final String msgError = (ConstantsOS.isWindows) ? "[ERROR]" : ConstantsTTY.TTY_ERROR;
    /**
     * _conn is the target for drops, view creation, commits and work-table updates; _srcconn, when
     * a database link is also set, is used to read the VOC and selections and to create synonyms
     * for read-only views.
     */
    private T24JDBCConnection _conn;
    private T24JDBCConnection _srcconn;
    
    /**
     * Supplies the create-view template, the materialized view log and the choice of escaping in
     * replaceFieldNames.
     */
    private final JDBCSpecific _specific;
    /**
     * zOSMode and ddlMode change only whether ensureViewDependenciesExists creates the dependency
     * table.
     */
    private boolean zOSMode = false;
    private String zOSDbName = null;
    private boolean ddlMode = false;
    
    private final jSession _session;

    /**
     * Reset at the start of createViews: nCountSuccess counts views created, idx counts view
     * passes attempted, nTotal is the number of items and nOverallStatus is the percentage
     * idx*100/nTotal set in createViewsForDB.
     */
    private int nCountSuccess = 0, nOverallStatus = 0, nTotal = 0, nTotError = 0, idx = 0;

    /**
     * Per-item state: the handler is rebuilt on every createViews call, and the descriptor and
     * table are cleared at the start of each item; processFields reads currentDescriptor to decide
     * on its first comma.
     */
    private StandardSelectionHandler selectionHandler = null;
    private jTableDescriptor currentDescriptor = null;
    private jTable table = null;

    /**
     * Collects bad-field messages for the current item; it is emptied per item and printed as a
     * warning when a view was built while a field was bad.
     */
    private String sToTrace=null;
    /**
     * These flags are recomputed from the target connection's specific on every createViews call
     * and steer quoting, index lookup and DB2 deferred joins.
     */
    private boolean isDB2 = false;
    private boolean isH2 = false;
    private boolean isPostgres = false;
    private boolean isMongDB = false;
    /**
     * Maps a table name to its index names other than recid, and decides whether a column reads an
     * indexed column or an extract expression; a table is only added when it has such names.
     */
    private HashMap<String, List<String>> hmIndexedTables = new HashMap<String, List<String>>();
    /**
     * DB2 join views kept by view name until after the item loop; a later definition for the same
     * name replaces the earlier one.
     */
    private HashMap<String, String> joinViewDefinitions = new HashMap<String, String>();

    /**
     * Set to true once a voc reader supplies the items, and it stays true for later calls on the
     * same instance.
     */
    private boolean isDBImport = false;
    /**
     * When longer than one character and a source connection exists, VOC reading and selection go
     * through _srcconn; it is also the link name used in read-only drops and synonyms.
     */
    private String databaseLink = null;

	private boolean isNuoDB = false;
    
    /**
     * Read once when the class loads, so a later change to the property has no effect on this
     * class.
     */
    private static Boolean createMaterializedViews = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(
			ConstantsKeyDatabase.KEY_PROP_CREATE_MATERIALIZED_VIEWS, ConstantsKeyDatabase.DEFAULT_CREATE_MATERIALIZED_VIEWS));

    /**
     * A null listener makes this instance its own listener.
     */
    public ViewCreator(
										final jSession session, 
										final T24JDBCConnection srcConnection, 
										final T24JDBCConnection connection,
										final JDBCSpecific specific,
										final IDBMigrationListener listener)
    {
        _listener = (listener != null) ? listener : this;
        _conn =  connection;
        _specific = specific;
        _session = session;
        _srcconn = srcConnection;
    }
    
    /**
     * Adds the z/OS and DDL flags; with either flag set, ensureViewDependenciesExists does not
     * create the dependency table.
     */
    public ViewCreator(
										final jSession session, 
										final T24JDBCConnection srcConnection, 
										final T24JDBCConnection connection,
										final JDBCSpecific specific,
										final IDBMigrationListener listener, 
										boolean zOSMode, 
										String zOSDbName, 
										boolean ddlMode)
    {
    	this(session, srcConnection, connection, specific, listener);
    	this.zOSMode = zOSMode;
    	this.zOSDbName = zOSDbName;
    	this.ddlMode = ddlMode;
    }
    
    /**
     * Read the voc to map physical filename to alias and extractors.
     */
    public int createViews(final String fileName, final jVar selectVar, final boolean showInfo, final boolean firstTime, final Voc voc, final boolean reprocess)
    {	
    	// The dependency table is checked before any view, because updateViewDependencies writes
    	// to it after each successful view.
    	ensureViewDependenciesExists();
        // Registers this object with the listener, which lets the listener call cancel, pause and
        // resume on it.
        _listener.setActionListener(this);

        /*
         * Without a select variable (DBImport) the voc items are read from the database with a voc reader.
         * Otherwise the single file passed in is treated as the entire list of vocs to be processed.
         */
        IVocReader reader = null;
        // The work table is only updated when no select variable is given, that is in the reader
        // path.
        final boolean updateTAFJWork = (selectVar == null);
        if (selectVar == null)
        {
        	// VOC items come through the source connection and its own specific only when a link
        	// is set; otherwise the target connection and _specific are used.
        	if (_srcconn != null && databaseLink != null && databaseLink.length() > 1) {
        		JDBCSpecific dbSpecific = _srcconn.getDbSpecific();
            	reader = new JDBCVocReader(_session, _srcconn, dbSpecific, voc);
        	}
        	else
        		reader = new JDBCVocReader(_session, _conn, _specific, voc);
            // selectVar is null inside this branch, so the second argument reduces to !firstTime.
            reader.readVoc(fileName, selectVar != null || !firstTime);
        }
                
        // Counters are reset for every call so the summary line covers only this run.
        nCountSuccess = 0;
        nTotError = 0;
        idx = 0;
        nOverallStatus = 0;
        nTotal = 0;
        
        Collection vocItems;
        /*
         * If reader is  null it means we are in SMS and reprocessing a single "file" 
         * passed in as a parameter to the method.  So we need to create a single J4VocItem for the file
         */
        if (reader != null)
        {
            // Marks the run as an import, which changes how views are dropped on non-SQL databases
            // and defers DB2 join views.
            isDBImport = true;
        	vocItems = reader.getVocItems(); 
        }
        else
        {
            // A single item built from the file name stands in for the whole VOC when a select
            // variable is given.
            vocItems = new Vector<J4VocItem>();
            vocItems.add(new J4VocItem(fileName));
        }
 
    	// Uses the same source-or-target rule as the voc reader above.
    	if (_srcconn != null && databaseLink != null && databaseLink.length() > 1) {
    		selectionHandler = new StandardSelectionHandler(_session, _srcconn, fileName, selectVar, _specific, reprocess);
    	}
    	else
    		selectionHandler = new StandardSelectionHandler(_session, _conn, fileName, selectVar, _specific, reprocess);
 
        String theView;
        String collName = null;
        String viewPrefix = null;
        String tableName = null;
        StringBuffer createViewStatement = null;

        // nTotal is the divisor of the percentage computed in createViewsForDB.
        nTotal = vocItems.size();
        J4VocItem vi;
        
        // The database flavour comes from the target connection's specific, which requires _conn
        // to be a T24JDBCConnectionImpl or the cast fails.
        final boolean isSqlServer = ((T24JDBCConnectionImpl)_conn).getDbSpecific() instanceof SqlServerSpecific;
        isDB2 = ((T24JDBCConnectionImpl)_conn).getDbSpecific() instanceof DB2Specific;
        isH2 = ((T24JDBCConnectionImpl)_conn).getDbSpecific() instanceof H2Specific;
		isNuoDB = ((T24JDBCConnectionImpl)_conn).getDbSpecific() instanceof NUODBSpecific;
        isPostgres = ((T24JDBCConnectionImpl)_conn).getDbSpecific() instanceof PostgresqlSpecific;
        isMongDB = ((T24JDBCConnectionImpl)_conn).getDbSpecific() instanceof MongodbSpecific;
        Statement stmt = null;
        PreparedStatement psStmt = null, prStmt = null;
        T24JDBCConnection ro_conn = null;
        StringBuffer sqlBuf;
        
        voc.clearElements();
        final Iterator itemIterator = vocItems.iterator(); 
        while ( itemIterator.hasNext())
        {
            vi = (J4VocItem) itemIterator.next();

            // Check if event handler has paused this operation.
            canWait();
            // Cancel calls exit on the listener and clears the flag; this loop itself goes on to
            // the next statement.
            if (_canceled)
            {
                _listener.exit();
                _canceled = false;
            }
           
            if (reader != null)
            {
            	// Reader items that have a data file but no dict file are only marked N/A in the
            	// work table and skipped.
            	if (vi.getDictFile() == null && vi.getDataFile() != null && selectVar == null)
            	{
            		// links and vocs that dont have a dict
            		if (updateTAFJWork)
            			updateTAFJWork(_conn, vi.getDataFile().toString(), "N/A");
            		continue;
                }
            }

            // Empty rather than null, so processFields and processJSONFields can append to it.
            sToTrace = "";

            /*
             * Set the current descriptor to null so that the value from a previous record
             * isn't accidentally used.
             */
            currentDescriptor = null;
            table = null;
            ro_conn = null;
        	try
            {
            	new TableAlias();
        		// Outside this inner try, tableName keeps the value from the previous item until
        		// it is assigned below.
        		collName = vi.getId();
            	if (showInfo)
            		_listener.setInfo(-1, -1, -1, -1, collName, -1);

            	String schema = null;
            	String viewTable;
            	try {
	            		// A null descriptor skips the item without counting an error.
	            		currentDescriptor = selectionHandler.getTableDescriptor(collName, voc);
	            		
	            		if (currentDescriptor == null) {
	            			continue;
	            		}
	            		
	            		if (currentDescriptor.getSchema() != null) {
						schema = currentDescriptor.getSchema();
					}
	            	
	   			try {
	   				// The index query is prepared again for every item and closed further down;
	   				// its one parameter is the table name.
	   				if (_conn.getDbSpecific().getSelectIndexStatement(schema) != null){
	   					psStmt = _conn.prepareStatement(_conn.getDbSpecific().getSelectIndexStatement(schema));
	   				}

	   			} catch (Exception e) {
	   				dbimportLogger.error("Error on select index :", e );
	   			}
	   			// A read-only item with a schema gets its own connection for the descriptor's DB
	   			// schema, and its index lookup runs on that connection.
	   			if (schema != null && currentDescriptor.isReadOnly()) {
	   				// ro_conn is reset for every item, so only a read-only item uses it in its
	   				// drop step.
	   				ro_conn = _session.getDB().getConductor().getDta().getConnection(currentDescriptor.getDBSchema());
	   				try {
	   					prStmt = ro_conn.prepareStatement(ro_conn.getDbSpecific().getSelectIndexStatement(null));
	   				} catch (Exception e) {
	   					dbimportLogger.error("Error on select RO index :", e );
	   				}
	   			}
	   			
            		// Directory files and files not found in the database are skipped without
            		// counting an error.
            		if (currentDescriptor.getType() == TableType.DIRECTORY)
            		{
            			dbimportLogger.warn("View for File : "+collName+" is a directory.  Skipping it.");
	            		continue;
            		}
            		
            		// The table is used later for the create-view template and the two-column JSON
            		// check.
            		table = new jTable(null, currentDescriptor);
            		
            		if (!currentDescriptor.isFoundInDB())
            			continue;

            		/*
            		 * When a single item is reprocessed, the voc item gets some of the descriptor info.
            		 */
            		if (reader == null)
            		{
            			// In reprocessing the voc item has no such data of its own, so the
            			// read-only flag, association and PDATE alias are copied from the
            			// descriptor.
            			vi.setReadOnly(currentDescriptor.isReadOnly());
            			vi.setAssociate(currentDescriptor.getAssociation());
                        vi.setpDateAlias(currentDescriptor.getPDateAlias());
            		}
            		
                    tableName = currentDescriptor.getTableNameWithoutSchema();
            		// A null or empty name, one starting with "..", or one containing "/" means
            		// there is no table to build a view on.
            		if (tableName == null || tableName.length() < 1 || tableName.startsWith("..") || tableName.contains("/"))
            		{
            			System.out.println("'"+collName+"' has no table associated. Ignoring");
            			continue;
            		}
            		
            		// Index names are looked up once per table and not on H2, NuoDB or PostgreSQL;
            		// a table with no index other than recid is not cached, so it is queried again
            		// on later items.
            		if (!hmIndexedTables.containsKey(tableName) && !isH2 && !isNuoDB && !isPostgres) {
            		if (currentDescriptor.isReadOnly()) {
	   				checkExistingIndexsForTable(prStmt, tableName);
	   			}
	   			else
	   				checkExistingIndexsForTable(psStmt, tableName);
	   		}
            		
	   		// Both index statements are closed here, after their single use, so the next item
	   		// prepares them again.
	   		if (psStmt != null) {
	   			try {
					psStmt.close();
				} catch (SQLException e) {
					dbimportLogger.error("Error on select index :", e );
				}
	   		}
	   		if (prStmt != null) {
	   			try {
					prStmt.close();
				} catch (SQLException e) {
					dbimportLogger.error("Error on select index :", e );
				}
	   		}
            		
					/*
					 * tablename might contain "&" so remove it and use it for view name.
					 */
					if (tableName.contains("&")) {
						// Example: table "F&X" gives view table "FX"; if the record id ends with
						// "." it becomes "FX_".
						viewTable = tableName.replace("&", "");
						if (currentDescriptor.getRecId().endsWith(".")) {
							viewTable = viewTable + "_";
						}
					} else {
						viewTable = tableName;
					}
            	} 
            	catch (Exception e)
            	{
            		// Any failure in the lookup counts as an error reported as "not in VOC", and
            		// the item is skipped.
            		e.printStackTrace();
            		nTotError++;
            		_listener.setError(collName, tableName, null, null, "not in VOC "+e.getMessage());
            		if (updateTAFJWork)
            			updateTAFJWork(_conn, tableName, "not in VOC "+e.getMessage());
            		if(showInfo)
            			_listener.setInfo(-1, -1, nTotError, -1, null, -1);
            		
            		System.out.println("File '"+collName+"' not in VOC. Ignoring.");
            		continue;
            	}

            	// The file itself is the first from clause; getFields can add joined files to this
            	// list.
            	FromClauseList basicViewrcl1 = new FromClauseList();
            	basicViewrcl1.add(collName, viewTable);
                
            	FieldList FilledSelectionN = null;
            	
            	/*
            	 * For a read only file ($RO or $DIM) the fields are taken from the base file.
            	 */
            	if (currentDescriptor.isReadOnly())
            	{
            		// For "ACCT$RO" the base name is "ACCT" and the last three characters of
            		// viewTable are cut; for "$DIM" the cut is four, and a suffix at position 0 is
            		// not handled as a suffix.
            		String basicViewName = collName, baseFile = null;
            		int roPos = collName.indexOf("$RO"), dimPos = collName.indexOf("$DIM");
            		FromClauseList basicViewrcl2 = new FromClauseList();
            		// With neither suffix the fields come from the same from-clause list object as
            		// the file itself.
            		if (roPos > 0 || dimPos > 0) {
            			basicViewName = collName.substring(0, (roPos)==-1?dimPos:roPos);
            			if (dimPos>-1) {
            				baseFile = viewTable.substring(0, viewTable.length() - 4);
        				} else {
        					baseFile = viewTable.substring(0, viewTable.length() - 3);
        				}
	            		basicViewrcl2.add(basicViewName, baseFile);
            		} else {
        				basicViewrcl2 = basicViewrcl1;
        			}
            		
            		try
            		{
            			// Fields of a read-only file are resolved against its base name and base
            			// table.
            			FilledSelectionN = selectionHandler.getFields(null, basicViewrcl2, basicViewName, null, voc);
            		}
            		catch(Exception e)
            		{
            			// Only an SQLException reaches the outer handler below; a runtime
            			// exception leaves createViews.
            			throw e;
            		}
            	}
            	else
            	{
            		try
            		{
            			FilledSelectionN = selectionHandler.getFields(null, basicViewrcl1, collName, null, voc);
            		}
            		catch(Exception e)
            		{
            			throw e;
            		}
            	}

				if (FilledSelectionN != null) {
					// Prints progress every 100 successes, for example after the 100th and the
					// 200th.
					if (nCountSuccess > 0 && nCountSuccess % 100 == 0) {
						System.out.println(nCountSuccess + " views successfully created ...                        \r");
					}
					/*
					 * A join table gets a second view when the join view prefix differs from the view prefix.
					 */
					int numViews = 1;
					// A join table gets two views when the two prefixes differ; otherwise one view
					// with the standard prefix.
					if (FilledSelectionN.isJoinTable() && !_session.prefixNameView.equals(_session.prefixNameJoinView)) {
						numViews = 2;
					}
					int currentView = 0;
					while (currentView < numViews) {
						// Each pass works on clones, because the second pass removes fields and
						// clauses from its lists.
						FieldList fldCl = (FieldList) FilledSelectionN.clone();
						FromClauseList rcl = (FromClauseList) basicViewrcl1.clone();
						// The view name is set again on each pass, because the first pass may
						// rewrite it with the join prefix.
						theView = _session.prefixNameView + viewTable;
						viewPrefix = null;
						String databaseName = databaseLink;
						
						if (vi.isReadOnly() && isSqlServer) {
							currentDescriptor.getDBSchema();
							currentDescriptor.getViewName(_session.prefixNameView);
						}

						// The materialized view log is requested on each pass for two-column JSON
						// tables when the property enables it.
						if (createMaterializedViews && table.getType() == TableType.TWO_COLUMN_JSON) {
							_specific.createMaterializedViewLog(_conn, viewTable);
						}
						// The statement template comes from the specific and is completed later by
						// createViewsForDB.
						createViewStatement = _specific.getCreateViewStatement(viewPrefix, viewTable, table);
						sqlBuf = null;
						/*
						 * The alternative join view gets a different prefix.
						 */
						if (isDB2 && currentView == 1 || !isDB2 && currentView == 0 && numViews == 2 && ! vi.isReadOnly()) {
							// Because && binds tighter than ||, the join prefix goes to DB2's
							// second pass, or to the first of two passes elsewhere for a
							// non-read-only item; with prefixes "V" and "J", table "T" becomes
							// "JT". replaceFirst reads the prefix as a regular expression.
							theView = theView.replaceFirst(_session.prefixNameView, _session.prefixNameJoinView);
							if (schema == null) {
								sqlBuf = new StringBuffer(createViewStatement.toString().replaceFirst(_session.prefixNameView, _session.prefixNameJoinView));
							} else {
								// With a schema, the qualified "schema.V<table>" text in the
								// template is replaced by the unqualified join view name.
								sqlBuf = new StringBuffer(createViewStatement.toString().replaceFirst(schema + "." + _session.prefixNameView + viewTable, theView));
							}
							createViewStatement = sqlBuf;
						} // else leave original statement.
						
						// A non-SQL database outside an import drops through its specific; all
						// other cases use the SQL drops below.
						if (_conn.isNonSQLDB() && !isDBImport) {
							_conn.getDbSpecific().dropView(_conn, _session.prefixNameView + viewTable);
						} else {
							try {
								/*
								 * The below constructs cause an exception if the view doesnt exist
								 * so catch it.
								 */
								try (Statement statement = _conn.createStatement();)
								{
									// A view named TAFJ followed by theView is dropped first; any
									// error, such as a missing view, is swallowed.
									statement.execute("drop view \"TAFJ"+ theView + "\"");
								}
							} catch (Exception e) {
								/* Probably view didnt exist so ignore*/
							}
							Statement statement2 = null;
							try {
								// A read-only view is dropped on the read-only connection, with
								// the database name in brackets except on SQL Server, PostgreSQL
								// and NuoDB; then the synonym, or on PostgreSQL and NuoDB the
								// view, is dropped on the target.
								if (ro_conn != null) {
									statement2 = ro_conn.createStatement();
									if (isSqlServer || isPostgres || isNuoDB) {
										statement2.execute("drop view \"" + _session.prefixNameView + viewTable +"\"");
									} else {
										statement2.execute("drop view [" + databaseName + "].\"" + _session.prefixNameView + viewTable
												+ "\"");
									}
									statement2.close();
									statement2 = _conn.createStatement();
									if (isPostgres || isNuoDB) {
										statement2.execute("drop view \"" + _session.prefixNameView + viewTable + "\"");
									} else {
										statement2.execute("drop synonym \"" + _session.prefixNameView + viewTable + "\"");
									}
								} else if (schema != null) {
									statement2 = _conn.createStatement();
									statement2.execute("drop view " + schema + ".\"" + _session.prefixNameView + viewTable + "\"");
								} else {
									statement2 = _conn.createStatement();
									statement2.execute("drop view \"" + theView + "\"");
								}
							} catch (Exception e) {
								/* Probably view didnt exist so ignore*/
							} finally {
								try {
									if (statement2 != null) statement2.close();
								} catch (Exception e) {
										// Ignore.
								}
							}

							/*
							 * For the second view (the first one on DB2) and for read only files the J fields
							 * and the I fields reading another table's record are removed, and only the file's
							 * own from clause is kept.
							 */
							if (currentView == 1 && !isDB2 || isDB2 && currentView == 0
									|| vi.isReadOnly()) {
								// The join-prefixed view keeps every field and join, while the
								// standard-prefix view (second pass, or first on DB2) and any
								// read-only view keep only the file's own columns; on DB2 a single
								// view is therefore reduced too.
								FieldList fldCl2 = (FieldList) fldCl.clone();
								for (final FieldInfo fi : fldCl) {

									// J fields are removed from the reduced view.
									if (fi instanceof JField) {
										fldCl2.remove(fi);
									} 

									if (fi instanceof IField) {
										Pattern p = Pattern.compile("(.*)([a-z])(\\.XMLRECORD|\\.STRRECORD)");
										if (fi.extractStatement != null
												&& Pattern.matches("(.*)([b-z])(\\.XMLRECORD|\\.STRRECORD)(.*)",
														fi.extractStatement)) {
											fldCl2.remove(fi);
										} else if (fi.extractMVStatement != null
												&& Pattern.matches("(.*)([b-z])(\\.XMLRECORD|\\.STRRECORD)(.*)",
														fi.extractMVStatement)) {
											fldCl2.remove(fi);
										}
									}
								}
								fldCl = fldCl2;
								FromClauseList rcl2 = (FromClauseList) rcl.clone();
								for (final FromClause clause : rcl) {
									// Only the from clause of the file itself stays; the dropped
									// clauses would otherwise become joins.
									if (!clause.getBasicFileName().equals(collName)) {
										rcl2.remove(clause);
									}
								}
								rcl = rcl2;
							}
						}

						try {
							// idx also counts read-only passes that are skipped below, so the
							// summary counts passes, not views.
							idx++;

							// Only the standard-prefix view of a read-only file is created, and
							// only when the prefixes differ; with equal prefixes a read-only file
							// gets no view.
							if (! vi.isReadOnly()) {
								createViewStatement = createViewsForDB(fldCl, vi, createViewStatement, selectVar, viewTable,
										collName, rcl, voc, currentDescriptor);
							} else {
								if (vi.isReadOnly() && theView.startsWith(_session.prefixNameView)
										&& !_session.prefixNameView.equals(_session.prefixNameJoinView)) {
									createViewStatement = createViewsForDB(fldCl, vi, createViewStatement, selectVar, viewTable,
											collName, rcl, voc, currentDescriptor);
								} else {
									System.out.println("Skipping view creation for read-only join view of: " + viewTable);
								}
							}

						} catch (SQLException e) {
							// An SQLException ends the item in the outer handler, so a second pass
							// is not attempted.
							throw e;
						}

						currentView++;
					}
				}
				
				// The right-justified flag is stored once per item, after all its passes.
				dbimportLogger.info("Updating ISRIGHTJUSTIFIED for the file : "+collName+" with value : " + (selectionHandler.isRightJustified() ? "Y" : "N" ));	

				voc.updateRightJustified(_specific, _conn, collName, selectionHandler.isRightJustified());
				// This commit also covers the TAFJ_VIEWDEP rows written by updateViewDependencies
				// on _conn.
				_conn.commit();
				// Work-table status: "viewCreated" if fields were found, "N/A" if not.
				if (updateTAFJWork) {
					if(FilledSelectionN != null) {
						updateTAFJWork(_conn, tableName, "viewCreated");
					} else {
						updateTAFJWork(_conn, tableName, "N/A");
					}
				}
            
            } 
            catch (SQLException e)
            {
            	// A failed item is counted, reported to the work table and listener, and the
            	// failing statement and trace are printed and logged.
            	e.printStackTrace();
	            nTotError++;
	            if (updateTAFJWork)
	            	updateTAFJWork(_conn, tableName, e.getMessage());
				_listener.setError(collName, tableName, null,
						createViewStatement != null ? createViewStatement.toString() : null, e.getMessage());
				if (showInfo)
					_listener.setInfo(-1, -1, nTotError, -1, null, -1);
	
	            if (createViewStatement != null)
	            {
	            	dbimportLogger.error(createViewStatement.toString());
	            	System.out.println(createViewStatement.toString());
	            }
			
				if (sToTrace == null || sToTrace.length() == 0)
					sToTrace = collName +" : "+e.getMessage();
				
				// Vendor error code 932 gets an extra hint added to the trace.
				if(e.getErrorCode()==932 )
					sToTrace = sToTrace + " Table is certainly defined as BLOB:";
				
	
			    dbimportLogger.error(sToTrace, e);
		
				System.out.println(msgError);
				System.out.println(sToTrace);
				
				try
				{
					if (stmt != null)
						stmt.close();
				} 
				catch (SQLException excep)
				{
					excep.printStackTrace();
				}
				
				dbimportLogger.error("Failed to create View... "+collName+"("+tableName+") :" + e.getMessage());
            }

            // The listener receives idx and the percentage after every item, including failed
            // ones.
            if (showInfo)
                _listener.setInfo(-1, idx, -1, nOverallStatus, null, -1);
        }  
        
        /*
         * For DB2 in DBImport the join view definitions collected while creating the views are executed here.
         */
        if (isDB2 && isDBImport) {
        	// Deferred DB2 join views run here one by one, each committed separately; a failure is
        	// logged and only a success is counted.
        	final T24JDBCConnection _conn = this._conn;
        	joinViewDefinitions.entrySet().forEach((kv) -> {
        		dbimportLogger.debug("Creating View: " + kv.getValue());
        		Statement st = null;
        		try {
        			st = _conn.createStatement();
       				st.execute(kv.getValue());
       				_conn.commit();
       				nCountSuccess++;
        		} catch (Exception e) {
        			dbimportLogger.error("Failed creating view: "+ kv.getKey(), e);
        		} finally {
                   if (st != null)
                   	 try {
						st.close();
					} catch (SQLException e) {
						// Ignore.
						}
        		}
			});
        }
        
        // Deferred DB2 join views are counted in nCountSuccess here but not in idx.
        System.out.println(nCountSuccess+" out of "+idx+" views successfully created.");
         return nCountSuccess;
    }

    /**
     * Runs the prepared index query with the table name as its parameter and caches the returned
     * names except "recid" in any case; on DB2 "+" signs are removed and spaces trimmed. SQL
     * errors are printed and leave the cache as it was.
     */
    private void checkExistingIndexsForTable(PreparedStatement psStmt, String tableName) {
		if (psStmt != null && tableName != null) {
			ResultSet rsIndex = null;
			List<String> alIndexNames = new ArrayList<String>();
			try {
				psStmt.setString(1, tableName);
				rsIndex = psStmt.executeQuery();
				
				while (rsIndex.next()) {	
					String indexname = rsIndex.getString(1);
					if (isDB2) {
						indexname = indexname.replace("+", "").trim();
					}
					//Ignore a recid index.
					if (!indexname.equalsIgnoreCase("recid")) {
						// The name is read from column 1 of the index query.
						alIndexNames.add(indexname);
					}
				}
				
				if (alIndexNames.size() > 0)  {
					hmIndexedTables.put(tableName, alIndexNames);
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rsIndex != null) {
					try {
						rsIndex.close(); 
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}     
                

	/**
	 * Fills in the columns and the FROM and JOIN text of the template for one view and runs it;
	 * for a non-SQL database it hands a projection to the specific instead. A read-only view with
	 * one from clause is created on the read-only connection and exposed on the target through a
	 * synonym, nickname or dblink view. A DB2 import view with a join is only stored and returned.
	 * Returns the last statement built, which the caller uses in error reports.
	 */
	private StringBuffer createViewsForDB(final FieldList fieldlist,
			final J4VocItem vi, StringBuffer createstmt, final jVar selectVar, final String tableName, 
			final String viewName, final FromClauseList rcl, final Voc vg_voc, jTableDescriptor currentDescriptor) throws SQLException {
		T24JDBCConnection _conn = this._conn;
		// Where clauses are resolved first, so fields that depend on an unresolved clause are
		// marked bad before any column is written.
		processStandardSelection(selectionHandler, viewName, fieldlist, rcl, vg_voc);
		
		HashMap<String, String> aliases = new HashMap<String, String>();
		HashMap<String, String> joinKeys = new HashMap<String, String>();
		Collections.sort(fieldlist);

		Statement stmt = null;
		// Ends false when a bad field was met; it decides whether DONE or WARN is printed at the
		// end.
		boolean oneField = true;
		boolean hasJoin = false;
		final String schema = currentDescriptor.getSchema();
		final String database = currentDescriptor.getDatabase();
		
		/*
		 * Initiation of the statements .
		 * Select and From clause are already built.
		 */
		StringBuffer query = new StringBuffer(createstmt);
		StringBuffer synQuery = new StringBuffer();
		StringBuffer synDropQuery = new StringBuffer();
		StringBuffer dbTableQuery = new StringBuffer();
		// The tail of a PostgreSQL dblink column list; the record type and field columns are
		// appended, and it is used only in the PostgreSQL read-only path.
		StringBuffer columnNames = new StringBuffer("') AS t( RECID VARCHAR(255) , \"THE_RECORD\" ");

		if (currentDescriptor.getType() == TableType.TWO_COLUMN_JSON && !_conn.isNonSQLDB()) {
			if (isPostgres) {
				columnNames.append("JSONB");
				oneField = processFields(_conn, query, fieldlist, aliases, joinKeys, viewName, tableName, columnNames);
			}
			final List<FieldInfo> idescs = fieldlist.stream().filter(fi -> (fi instanceof IField)).collect(Collectors.toList());
			final FieldList listIDescs = new FieldList();
			idescs.forEach(fi -> listIDescs.add(fi));

			if (listIDescs.size() > 0) {
				final StringBuffer jsonRows = processJSONFields(query, listIDescs, aliases, joinKeys, viewName, tableName);
				// A null list means a bad field, so %s is filled with nothing below.
				oneField = jsonRows != null;
				if (oneField) {
					final String jsonRowFields = jsonRows.toString();

					query = new StringBuffer(String.format(query.toString(), jsonRowFields));
				}
			}

			if (!oneField || idescs.size() == 0) {
				query = new StringBuffer(String.format(query.toString(),
						""));
			}
		} else if (tableName != null && !tableName.equals("null")) {
			// Other table types write their columns with processFields and a VARCHAR record
			// column.
			columnNames.append("VARCHAR");
			oneField = processFields(_conn, query, fieldlist, aliases, joinKeys, viewName, tableName, columnNames);
		}

		// The padded name is printed without a line break; DONE or WARN finishes the line at the
		// end.
		printJustified(viewName + " ...");        
        

        if (_conn.isNonSQLDB()) {
			if (tableName != null && !tableName.equals("null")) {
            // Closes the projection document begun by the specific's template.
            query.append(" } }");                
            long t1 = System.currentTimeMillis();
            dbimportLogger.debug("Creating View for table {} : {}", new Object[]{tableName, query});
            _conn.getDbSpecific().createView(_conn, _session.prefixNameView + tableName, tableName, query.toString());
            dbimportLogger.warn("{}  : View : '{}' created in {} ms.", new Object[]{nCountSuccess,
            		_session.prefixNameView + tableName, System.currentTimeMillis()-t1});
            nCountSuccess++; 
			}
        }
        else {
        // Creating the FROM clause
        
	        query.append("FROM \n");
	        List<String> fldWhereList = new ArrayList<String>();
	        
	        // Clauses without a where clause become plain table references and those with one
	        // become LEFT OUTER JOINs, so the order from sortByWhere decides what heads the FROM
	        // list.
	        rcl.sortByWhere();
	        int i = 0;
	        for (final FromClause fromClause : rcl) {
	        	String rightTableAlias = fromClause.getRightTableAlias();
	        	String rTName = fromClause.getRightTableName();
	        	// Quoting: the file's own table with a schema becomes schema."T" (both parts
	        	// quoted on PostgreSQL), "A.B" becomes A."B", and any other name is quoted unless
	        	// it is on DB2 or already quoted.
	        	if (rTName!= null && rTName.length() > 0) {
	        		int dotPos = rTName.indexOf('.');
	        		if (rTName.equals(currentDescriptor.getTableNameWithoutSchema()) && schema != null && schema.length() > 0)
	        		{
	        			if (isPostgres)
	            			rTName =  "\"" + schema + "\".\"" + rTName + "\"";
	            		else
	            			rTName =  schema + ".\"" + rTName + "\"";
	        		}
	        		else if (dotPos != -1) {
	        			rTName = rTName.substring(0, dotPos + 1) + "\"" + rTName.substring(dotPos + 1, rTName.length()) + "\""; 
	        		} else if (!rTName.contains("\"") && !isDB2)
	        			rTName = "\"" + rTName + "\"";
	        		String rightTableName = rTName;
	        		String whereClauseDef = fromClause.getWhereClause();
	        		if (whereClauseDef == null) {
	        			// On DB2 with several clauses the prefixed view is referenced instead of
	        			// the table.
	        			if (isDB2 && rcl.size() > 1) {	
	        				if (rTName.equals(currentDescriptor.getTableNameWithoutSchema()) && schema != null && schema.length() > 0) {
		        				query.append(schema +  ".\"" +_session.prefixNameView + currentDescriptor.getTableNameWithoutSchema()
										+ "\" " + rightTableAlias + "\n");	
		        			}
		        			else
		        				query.append("\"" + _session.prefixNameView + rTName + "\" " + rightTableAlias + "\n");
	        			}
	        			else
	        				query.append(rTName + " " + rightTableAlias + "\n");
	        		} else {
	        			// DB2 joins the other file's view and rewrites fieldName(X) itself,
	        			// because processStandardSelection does not store resolved clauses on DB2.
	        			if (isDB2) {
	        			query.append("LEFT OUTER JOIN  \"" + _session.prefixNameView + rTName + "\" " + rightTableAlias + "\n");
	        			/*
	        			 * Try to work out in advance whether the original leftTable was part of a join field etc.
	        			 */
	        			int fieldNamePos = whereClauseDef.indexOf("fieldName(");
	        			// Example: "b.RECID = fieldName(CUS.NO)" with no alias stored and left
	        			// alias "a" becomes "b.RECID = a.CUS_NO"; the name is taken up to the
	        			// clause's last character, and @ID becomes RECID.
	        			if (fieldNamePos != -1) {
	        				/*
	        				 * Get the text before the fieldname is found.
	        				 */
	        				String whereStart = whereClauseDef.substring(0,fieldNamePos);
	        				/*
	        				 * Get the field name from between the parentheses
	        				 */
	        				String orgField = whereClauseDef.substring(fieldNamePos + "fieldName(".length(), whereClauseDef.length() - 1); 
	        				/*
	        				 * Try to replace in alias map.
	        				 */
	        				String fldAlias = aliases.get(orgField.replaceAll("\\.", "_"));
	        				if (fldAlias != null && fldAlias != fromClause.getLeftTableAlias()) {
	        					orgField = fldAlias + "." + orgField.replaceAll("\\.", "_");
	        				} else {
	        					orgField = fromClause.getLeftTableAlias() + "." + orgField.replaceAll("\\.", "_");
	        				}
	        				if (orgField.contains("@ID")) {
	        					orgField = orgField.replaceAll("@ID", "RECID");
	        				}
	        				whereClauseDef = whereStart + orgField;
	        				
	        			}
	        			query.append("ON " + whereClauseDef + "\n");
	        			hasJoin = true;
	        			} else {
	        				// A basic name such as "ACC>KEY" is split on ">"; if "ACC" is a join
	        				// key, the text after "=" is replaced by that field's extract
	        				// statement, so the where clause must contain "=".
	        				String[] joinBFN = fromClause.getBasicNameOrKey().split(">");
	        				query.append("LEFT OUTER JOIN  " + rTName + " " + rightTableAlias + "\n");
	        				if (joinBFN.length > 1 && joinKeys.containsKey(joinBFN[0].trim())) {
	        					dbimportLogger.info("Before where clause : " + whereClauseDef);
	        					String nfWhere = whereClauseDef.substring(0, whereClauseDef.indexOf("="));
	        					whereClauseDef = nfWhere + " = " + joinKeys.get(joinBFN[0].trim());
	        					dbimportLogger.info("After where clause : " + whereClauseDef);
	        				}
	        				query.append("ON " + whereClauseDef + "\n");
	        			}
	        		}
	        		// i counts emitted clauses, so the json_table join is added right after the
	        		// first one.
	        		i++;
	        		/*
					 * For a 2-Column JSON view the D and P fields are read through json_table on the full XMLRECORD.
					 */
	        		if (i == 1 && currentDescriptor.getType() == TableType.TWO_COLUMN_JSON && !isPostgres && !_conn.isNonSQLDB()) {
	        			// Because the select-list %s was already filled above, the %s added here
	        			// is the only placeholder left for String.format.
	        			query.append("LEFT OUTER JOIN json_table(" + "a.XMLRECORD, '$'\n"
	        					+ " COLUMNS (%s)) tbl ON 1 = 1\n");
	        			final List<FieldInfo> isJSONFields = fieldlist.stream().filter(fi -> (fi instanceof DField )
	        					|| ( (fi instanceof PField) && !((PField)(fi)).isMV)).collect(Collectors.toList());
	        			final FieldList listJSONFields = new FieldList();
	        			isJSONFields.forEach(fi -> listJSONFields.add(fi));
	        			
	        			StringBuffer jsonRows = processJSONFields(query, listJSONFields, aliases, joinKeys, viewName, tableName);
	        			String queryStr = query.toString();
	        			// Each entry from processJSONFields ends with ",\n", so the last two
	        			// characters are cut before the list goes into %s. An empty or missing list
	        			// removes the ", tbl.*" column and everything from the json_table join onward.
	        			if (jsonRows != null && jsonRows.length() > 1) {
	        				String replacedStr = String.format(queryStr,jsonRows.substring(0, jsonRows.length()-2));
	        				query.replace(0, query.length(), replacedStr);
	        			} else {
	        				queryStr = queryStr.replace(", tbl.*", "");
	        				int lo = queryStr.indexOf("LEFT OUTER JOIN json_table");
	        				query.delete(0, query.length());
	        				query.append(queryStr.substring(0,lo));
	        			}
	        		}
	        	}
	        }
	        
	        /*
	         * If this is join view for DB2 the definition is kept and executed once all views are created.
	         */
	        if (isDB2 && hasJoin && isDBImport) {
	        	// The view is not counted here; createViews counts it when it runs the stored
	        	// definition.
	        	joinViewDefinitions.put(viewName, query.toString());
	        	return query;
	        }
	        /*
	         * Add where clauses if any.
	         */
	        i = 0;
	        int sz = fldWhereList.size();
	        for (final String whereStr : fldWhereList) {
	        	if (i++ == 0) {
	        		query.append(" WHERE ");
	        	} 
	        	if (i<sz) {
	        		query.append(whereStr + " AND ");
	        	} else {
	        		query.append(whereStr);
	        	}
	        }
	     	        
	        /*
	         * Connection to use in the select from the view.
	         */
	        T24JDBCConnection stmtCnn = null;
	        try {
	        	stmtCnn = _conn;
	        	stmt = stmtCnn.createStatement();
				// Example: idx 25 of nTotal 200 gives 12, since the division is on integers.
				if (nTotal != 0) {
					nOverallStatus = (idx * 100) / nTotal;
				} else {
					nOverallStatus = 100;
				}
				
				/*
				 * If a read only we try to project the table
				 * to a database that supports sql
				 */
				 
				if (vi.isReadOnly() && rcl.size() == 1) {
					// A read-only view with a single clause is created on the read-only connection
					// for the descriptor's DB schema, which is looked up again by item id.
					stmt.close();
                    String dbSchema = selectionHandler.getTableDescriptor(vi.getId(), vg_voc ).getDBSchema();
					jSession session = _session;
					T24JDBCConnection ro_conn = session.getDB().getConductor().getDta().getConnection(
							dbSchema);
					stmt = ro_conn.createStatement();
					dbimportLogger.info("Creating view " + viewName + " on read-only connection: " + ro_conn.getURL());
					// PDATE is added as the last column before the first "FROM ".
					String str = query.toString().replaceFirst("FROM ", ", PDATE \r\n" +
							"FROM ");
					try {

						if (dbimportLogger.isDebugEnabled()) {
							dbimportLogger.debug("Creating Read Only View on connection: " + ro_conn);
							dbimportLogger.debug("Creating Read Only View: " + str);
						}
						stmt.execute(str);
						ro_conn.commit();
						stmt.close();
						/*
						 * We need to collect the db link aspect of the url so we can
						 * access the read only view on the target database correctly.
						 */
						String databaseName = databaseLink; 
						// Without a set link, the db link of the source connection is used, or
						// that of the read-only connection if there is no source.
						if (databaseName == null) {
							if (_srcconn != null) {
								databaseName = ((T24JDBCConnectionImpl)_srcconn).getDbLink();
							} else {	
								databaseName = ((T24JDBCConnectionImpl)ro_conn).getDbLink();
							}
						}
						// The synonym or nickname is created on the source connection when one
						// exists, otherwise on the target.
						if (_srcconn != null) {
							stmtCnn = _srcconn;
						} else
							stmtCnn = _conn;
						stmt = stmtCnn.createStatement();
						String viewSchemaName = currentDescriptor.getViewName(_session.prefixNameView);
						String tableSchemaName = currentDescriptor.getTableName();						
						String viewSchemaName2 = viewSchemaName;
						String tableSchemaName2 = tableSchemaName; 
						// Outside NuoDB, synonyms named after the view and the table point through
						// "@" to the link; the branches below replace them on SQL Server and DB2,
						// and on PostgreSQL they are not run.
						if (!(((T24JDBCConnectionImpl)stmtCnn).getDbSpecific() instanceof NUODBSpecific))
						{
							query = new StringBuffer().append("CREATE OR REPLACE SYNONYM " + viewSchemaName + " FOR " + viewSchemaName + "@" + databaseName);

							synQuery = new StringBuffer().append(
									"CREATE OR REPLACE SYNONYM " + tableSchemaName + " FOR " + tableSchemaName + "@" + databaseName);
						}
						// SQL Server points synonyms at the descriptor's database in brackets; the
						// two drop statements run before the table synonym is created.
						if (((T24JDBCConnectionImpl)stmtCnn).getDbSpecific() instanceof SqlServerSpecific) {
							query = new StringBuffer().append("CREATE SYNONYM " + viewSchemaName + " FOR [" + database + "]." + viewSchemaName);

							synQuery = new StringBuffer().append(
									"CREATE SYNONYM " + tableSchemaName + " FOR [" + database + "]." + tableSchemaName);
							
							synDropQuery = new StringBuffer().append("DROP SYNONYM " + viewSchemaName);
							
							dbTableQuery = new StringBuffer().append("DROP SYNONYM " + tableSchemaName); 
						} else if (((T24JDBCConnectionImpl)stmtCnn).getDbSpecific() instanceof DB2Specific) {
							//Get the currentschema
							if (stmtCnn.getURL().contains("currentSchema=")) {
								// The schema runs from "currentSchema=" to the end of the URL,
								// without a trailing ";"; "...currentSchema=ABC;" gives "ABC".
								int start = stmtCnn.getURL().indexOf("currentSchema=") + "currentSchema=".length();
								int end = 0;
								//If the last character is semi colon, then ignore it
								if(stmtCnn.getURL().endsWith(";")){
									end = stmtCnn.getURL().length() - 1;
								}else{
									end = stmtCnn.getURL().length();
								}
								
								String currentSchema = stmtCnn.getURL().substring(start, end);
								int firstDotPos = viewSchemaName.indexOf(".");
								// If the view's schema differs, the nicknames are created in the
								// current schema: "XYZ.VT" becomes "ABC.VT", and the table name is
								// cut at the view's dot position.
								if (!currentSchema.equals(viewSchemaName.substring(0,firstDotPos))) {
									viewSchemaName2 = currentSchema + "."+viewSchemaName.substring(firstDotPos + 1);
									tableSchemaName2 = currentSchema + "."+tableSchemaName.substring(firstDotPos + 1);
								} 
							}
							
							query = new StringBuffer().append(
									"CREATE NICKNAME " + viewSchemaName2 + " FOR " +databaseName + "." + viewSchemaName);

							synQuery = new StringBuffer().append("CREATE NICKNAME " + tableSchemaName2 + " FOR "+databaseName + "."
									+ tableSchemaName);
						} else if (isPostgres) {
							// PostgreSQL wraps the read-only select in dblink with the first ";"
							// part of the link, doubles single quotes inside it and appends the
							// column list with PDATE.
							String dbLinkStatement[] = databaseName.split(";");
							String pgTblFunc = "SELECT * FROM dblink('" + dbLinkStatement[0] + "', '";
							int roSynIndex = str.lastIndexOf("SELECT a.RECID,");
							str = str.replace("'", "''");
							str = str.substring(0, roSynIndex) + pgTblFunc + str.substring(roSynIndex);				
							columnNames.append(" , PDATE DATE)");
							query = new StringBuffer().append(str + columnNames);
						}
						dbimportLogger.debug("Running: " + query);
					} catch (SQLException e) {
						dbimportLogger.error("Failed creating view: " + str, e);
						throw e;
					}					
				}
				dbimportLogger.debug("Creating object: "+ query);
				// Creates the view itself, or in the read-only path the synonym, nickname or
				// dblink view that exposes it.
				stmt.execute(query.toString());
				// The table synonym or nickname follows, except on PostgreSQL and NuoDB; drop
				// errors before it are ignored.
				if (vi.isReadOnly() && rcl.size() == 1) {
					if (!isPostgres && !isNuoDB)
					{
						dbimportLogger.debug("Running: " + synQuery);
						dbimportLogger.debug("Creating object: " + synQuery);
						if (synDropQuery.length() > 0 && dbTableQuery.length() > 0) {
						try  {
							stmt.execute(synDropQuery.toString());
						} catch (Exception e2) {
							//ignore
						}
						try {
							stmt.execute(dbTableQuery.toString());
						} catch (Exception e1) {
							//ignore
						}
						}
						stmt.execute(synQuery.toString());
					}
				}

				// Committed on the connection that ran the last statement, which may be the source
				// connection.
				stmtCnn.commit();
				stmt.close();
	            try {
	    			// A failure to record dependencies is printed but does not fail the view.
	    			updateViewDependencies(currentDescriptor.getViewName(_session.prefixNameView), rcl);	    			
	    			
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	            nCountSuccess++;
	        } catch (SQLException e) {
	        	dbimportLogger.error("Error in view: " + query);
	        	throw e;
	        } finally {
	            if (stmt != null)
	                 stmt.close();
	        }
        }
		
		// When a bad field was met, the trace is logged and printed, and also written to standard
		// error when a select variable was given.
		if (oneField)
			System.out.println(msgDone);
		else
		{
            dbimportLogger.warn(sToTrace);
			System.out.println(msgWarn);
			System.out.println(sToTrace);
			if (selectVar != null) // From SMS
				System.err.print(sToTrace);
		}
		return query;
	}

	/**
	 * Builds the json_table column list for the given fields; returns null on a bad field.
	 */
	private StringBuffer processJSONFields(StringBuffer query, FieldList fieldlist, HashMap<String, String> aliases,
			HashMap<String, String> joinKeys, String viewName, String tableName) {
		int i = 1;		
		StringBuffer str = new StringBuffer();
		for (final FieldInfo fi : fieldlist) {
			// D fields at attribute 0 and fields without an extract statement produce no entry.
			if (fi.attributeNumber == 0 && (fi instanceof DField)) {
				continue;
			}
			if (fi.extractStatement == null) {
				continue;
			}
			
			String fieldName = fi.fieldName;
			String colAlias = fieldName;
			String newField = fieldName.replace('.', '_');
			// One bad field discards the whole list: the trace is extended and null returned.
			if (fi.isBadField()) {
				sToTrace = sToTrace + viewName + "-" + fi.fieldName + " : "
						+ fi.getLastErrorDesc() + "\r\n";
				return null;
			}
			/*
			 * Create a map for this field to its alias.
			 * and create a join map for the string key to the join statement if a joinfield.
			 */
			if (fi.getDefinition() != null && fi.getDefinition().indexOf(">") > 0) {
				// A definition with ">" after its first character makes the field a join key for
				// the FROM text.
				joinKeys.put(colAlias, fi.extractStatement);
			}
			// On DB2 the alias is kept under the underscored name for the where-clause rewrite in
			// createViewsForDB.
			if (isDB2) {
				aliases.put(newField, fi.getAlias());
			}
			
			boolean useIndexedColumn = false;
			boolean useIndexedMvColumn = false;
			
			List<String> indexedNames = hmIndexedTables.get(tableName);
			if (fi.extractMVStatement != null) {
				/*
				 * For an indexed multivalue field the indexed column is used.
				 */
				if (hmIndexedTables.containsKey(tableName) && fi.isMV) {					
					if (indexedNames != null) {
						for (String indexName : indexedNames) {
							// A multivalue field uses an index named name_attribute; "AMT.LCY" at
							// attribute 5 matches index "AMT_LCY_5" in any case and yields
							// alias."AMT_LCY_5" "AMT_LCY".
							if (indexName.equalsIgnoreCase(newField + "_" + fi.attributeNumber)) {
								// The alias is quoted here, and the caller then appends the
								// trailing ",\n".
								str.append(fi.getAlias() + ".\"" + indexName + "\" \"" + newField + "\"");
								useIndexedMvColumn = true;
								break;
							}
						}
					}
				}
				// Without a matching index the multivalue extract statement is used unchanged.
				if (!useIndexedMvColumn) {
					str.append(fi.extractMVStatement);
				}
			} else {
				// A single-value field uses an index whose name equals the underscored field name,
				// otherwise its extract statement.
				if (hmIndexedTables.containsKey(tableName) && indexedNames != null) {
					for (String indexName : indexedNames) {
						if (indexName.equalsIgnoreCase(newField)) {
							str.append(fi.getAlias() + ".\"" + indexName + "\" \"" + newField + "\"\n");
							useIndexedColumn = true;
							break;
						}
					}
					if (!useIndexedColumn) {
						str.append(fi.extractStatement);
					}
				} else if (fi instanceof IField) {
					str.append(fi.extractStatement + " \"" + newField + "\"");
				} else {
					str.append(fi.extractStatement);
				}
			}
			
			// Every entry ends with ",\n", which the json_table caller cuts from the last one.
			str.append(",\n");
		}
		return str;
	}
	
	/**
	 * Appends one select-list entry per field that is not bad, plus a second entry for a
	 * multivalue extract, and on PostgreSQL the matching column definitions; returns false if any
	 * field was bad.
	 */
	private boolean processFields(T24JDBCConnection _conn, final StringBuffer query,
			final FieldList fieldlist, HashMap<String, String> aliases, HashMap<String, String> joinKeys,
			final String viewName, final String tableName,
			final StringBuffer columnNames) {
		// For mongo DB add the the column marker
		// Adding the list of columns to fetch
		boolean onefield = true;
		// For types other than MULTI_COLUMN_ALL the template already ends in a column, so the
		// first field gets a comma too; for MULTI_COLUMN_ALL only later fields do.
		boolean jsonHasComma = false;
		/*
		 * Unless all columns are mapped the statement already has a column, so a comma is needed.
		 */
		jsonHasComma = currentDescriptor.getType() != TableType.MULTI_COLUMN_ALL;

		for (final FieldInfo fi : fieldlist) {
			String dfName = fi.fieldName;
			String mapField = dfName;
			String newName = dfName.replace('.', '_');
			/*
			 * Bad fields are only traced.
			 */		
			if (fi.isBadField()) {
				// A bad field adds nothing and leaves the comma flag as it was.
				sToTrace = sToTrace + viewName + "-" + fi.fieldName + " : "
						+ fi.getLastErrorDesc() + "\r\n";
				onefield = false;
				continue;
			}
			/*
			 * Build up the query for the columns.
			 * Need to add commas where needed etc.
			 */
			if (jsonHasComma) {
				query.append(",");
				columnNames.append(",");
			}
			// A non-SQL database gets projection pairs: attribute 0 maps to "$_id" and "CUS.NAME"
			// at attribute 3 to "CUS_NAME": "$3".
			if (_conn.isNonSQLDB()) {
				if (fi.attributeNumber == 0) {
					query.append("\"").append(newName).append("\": \"$_id\"");
				} else {
					query.append("\"").append(newName).append("\": \"$").append(fi.attributeNumber).append("\"");
				}
			} else {
				/*
				 * Create a map for this field to its alias.
				 * and create a join map for the string key to the join statement if a joinfield.
				 */
				if (fi.getDefinition() != null && fi.getDefinition().indexOf(">") > 0) {
					// The join key is stored under the dotted field name, which the FROM code
					// looks up with the text before ">".
					joinKeys.put(mapField, fi.extractStatement);
				}
				if (isDB2) {
					aliases.put(newName, fi.getAlias());
				}
				
				boolean useIndexedColumn = false;
				boolean useIndexedMvColumn = false;
				
				// An index named after the field replaces its extract expression.
				List<String> indexedNames = hmIndexedTables.get(tableName);
				if (hmIndexedTables.containsKey(tableName) && indexedNames != null) {
					for (String indexName : indexedNames) {
						if (indexName.equalsIgnoreCase(newName)) {
							query.append(fi.getAlias() + ".\"" + indexName + "\" \"" + newName + "\"\n");
							useIndexedColumn = true;
							break;
						}
					}
					if (!useIndexedColumn) {
						query.append(fi.extractStatement + " \"" + newName + "\"\n");
					}
				} else {
					query.append(fi.extractStatement + " \"" + newName + "\"\n");
				}
				
				/*
				 * For PostgreSQL the column definitions are collected as well.
				 */
				if (isPostgres) {
					// Each PostgreSQL column is declared VARCHAR(4000) in the dblink column list.
					columnNames.append(" \"" + newName + "\" VARCHAR(4000)");
				}
				
				// A multivalue extract adds a second column named name_attribute, for example
				// "AMT_LCY_5".
				if (fi.extractMVStatement  != null) {
					query.append(",");

					/*
					 * For an indexed multivalue field the indexed column is used.
					 */
					if (hmIndexedTables.containsKey(tableName) && fi.isMV) {					
						if (indexedNames != null) {
							for (String indexName : indexedNames) {
								if (indexName.equalsIgnoreCase(newName + "_" + fi.attributeNumber)) {
									query.append(fi.getAlias() + ".\"" + indexName + "\" \"" + newName + "_" + fi.attributeNumber + "\"\n");
									useIndexedMvColumn = true;
									break;
								}
							}
						}
					}
					if (!useIndexedMvColumn) {
						query.append(fi.extractMVStatement);
						query.append(" \"" + newName + "_" + fi.attributeNumber + "\"\n");
					}
						// On PostgreSQL that column is JSONB when the field's table type is
						// two-column JSON, otherwise VARCHAR.
						if (isPostgres) {
							String pgFldType = "VARCHAR";
							if (fi.getTableType() == TableType.TWO_COLUMN_JSON) {
								pgFldType = "JSONB";
							}
							columnNames.append(", \"" + newName + "_" + fi.attributeNumber + "\" " + pgFldType);
						}
				}
			}
			// After the first usable field every later one is preceded by a comma.
			jsonHasComma = true;
		}
		return onefield;
	}
	
	private void processStandardSelection(final StandardSelectionHandler selectionHandler,
			final String collectionName, final FieldList fl,
			final FromClauseList rcl, final Voc vg_voc) {
		/*
		 * 2 stage process with the desc list.
		 *  - special fields still holding an unresolved fieldName primitive are flagged as bad
		 *  - the where clauses of the from clauses get their field names resolved
		 */
		String startToken = "fieldName(";
		String fieldNameFrom = null;
		for (final FieldInfo fi : fl) {
			if (fi.isBadField()) {
				continue;
			}
			// A special field whose expression still holds fieldName(X) is marked bad;
			// "F(fieldName(ABC))" gives "Unresolved field 'ABC'".
			if (fi instanceof SpecialField) {
				if (fi.extractStatement != null) {
					int initial = fi.extractStatement.indexOf(startToken);
					if (initial >= 0) {
						int tail = fi.extractStatement.indexOf(")", initial);
						fieldNameFrom = fi.extractStatement.substring(
								initial + startToken.length(), tail);
						fi.setBadField("Unresolved field '" + fieldNameFrom + "'");
					}
					
				} else {
					// A special field without an expression is only reported.
					System.out.println("IDesc "+ fi.fieldName +" has a null definition or definition failed to parse with unexpected error");
				}
			} 
		}
		for (final FromClause fc : rcl) {
			if (fc.getWhereClause() != null) {
				try {
					String str = replaceFieldNames(selectionHandler, fc, fl,
							vg_voc);
					// On DB2 the resolved text is discarded and the clause keeps its fieldName
					// form for createViewsForDB.
					if (!isDB2) 
						fc.setWhereClause(str );
				} 
				catch (Exception sqle) {	
					// On failure the clause loses its where text and right table, and fields read
					// through its right alias are marked bad, so createViewsForDB leaves that join
					// out.
					System.err.println(collectionName + " : " + sqle.getMessage());
					fc.setWhereClause(null);
					String lftAlias = fc.getRightTableAlias();
					for (final FieldInfo fi : fl) {
						if (fi.getAlias().equals(lftAlias)) {
							fi.setBadField("'" + fi.fieldName
									+ "' because dependant on bad Field ( " + fi.getDefinition() + ")");
						}
					}
					fc.setRightTableName(null);
				}
			}
		}
	}
	
	
	/**
	 * Resolves the first fieldName(X) in the clause's where text and replaces every occurrence of
	 * that name. Throws when the field is missing or bad, and returns null when no replacement is
	 * set.
	 */
	private String replaceFieldNames(
			final StandardSelectionHandler selectionHandler,
			final FromClause fc, final FieldList fl,
			final Voc vg_voc) throws Exception {
    	String token = "fieldName(";
        int initial;
        String where = fc.getWhereClause();
        jTableDescriptor td = selectionHandler.getTableDescriptor(fc.getLeftTableName(), vg_voc);

        FieldInfo fi = null;
        
		if (where != null) {
			/*
			 * Restore the @ characters encoded as at_.
			 */
			where = where.replaceAll("at_", "@");
			String fieldName = null;
			// Only the first fieldName( is resolved, up to the next ")".
			initial = where.indexOf(token);
			if (initial >= 0) {
				final String tail = ")";

				int tailpos = where.indexOf(tail, initial + token.length());
				
				fieldName = where.substring(initial + token.length(),
				tailpos);
			
				/* 
				 * We have a field name.
				 * Then we try to translate to a physical db name
				 */
				String replace = null;
				// Example: "b.RECID = fieldName(@ID)" with left alias "a" and primary key "RECID"
				// becomes "b.RECID = a.RECID".
				if (fieldName.equals("@ID")) {
					jTableDescriptor descr = selectionHandler.getTableDescriptor(fc.getLeftTableName(), vg_voc);
					replace = fc.getLeftTableAlias()  + "." + descr.getPrimaryKeyName();
					fieldName = "\\@ID"; // escape @

				}
				else {
					/*
					 * Not an ID construct so get any extractX expr 
					 */
					if (fl != null) {

						// The field is looked up through a dummyField that carries the name.
						int idx = fl.indexOf(new dummyField(fieldName));
						if (idx >= 0) {
							fi = fl.get(idx);
							if (fi.isBadField()) {
								throw new Exception("Bad field definition for '" + fieldName + "' : " + fi.extractStatement);
							}
						} else {
							/*
							 * We need to stop the processing of this fc as we have an unresolved reference
							 */
							throw new UnresolvedFieldNameException("Cannot resolve field '" + fieldName
									+ "'", fieldName);

						}
						/*
						 * For DB2 no replacement is set.
						 */
						if (!isDB2) {
							// On DB2 a named field gets no replacement, so the method returns null
							// for it.
							replace = fi.extractStatement;
						}
					}
				}
				
				// String.replaceAll reads "$" in a replacement as a group reference, so it is
				// escaped before the replacement is used.
				if (replace != null) {
					/*
					 * A $ in the replacement is escaped.
					 */
					if (_specific instanceof DB2Specific) {
						replace = replace.replace("$", "\\$");
					} else if (fi != null) {
						if ((( _specific instanceof OracleSpecific) || ( _specific instanceof PostgresqlSpecific))
								&&  td.getType() == TableType.TWO_COLUMN_JSON) {
							// Oracle and PostgreSQL two-column JSON tables get the field's JSON
							// form of the expression.
							replace = fi.getJSONReplacement(td.getType(),replace).replace("$", "\\$");
						}
					}
					
					where = where.replaceAll("fieldName\\("  + fieldName + "\\)",
							  replace);
					
				} else {
					where = null;
				}
			}
		}//where clause not null?
		return where;
	}
	
    /**
     * Prints the message padded to 70 characters without a line break; a longer one is cut to 69
     * characters plus "|", so 75 characters also print as 70.
     */
    private void printJustified(String msg)
    {
    	String str = "";
    	if (msg.length() > 70)
    		str = msg.substring(0, 69) + "|";
    	else
    	{
    		char[] pad = new char[70 - msg.length()];
    		Arrays.fill(pad, ' ');
    		msg += new String(pad);
    		str = msg;
    	}
    	
    	System.out.print(str);
    }
    
    /**
     * Cancel this operation
     */
    @Override
    public void cancel()
    {
        // Read by the item loop, which calls exit on the listener and clears the flag.
        _canceled = true;
    }

    /**
     * Pause the operation
     */
    @Override
    public void pause()
    {
        // Takes effect at the next item, when canWait blocks.
        _paused = true;
    }


    /**
     * Resume paused operation
     */
    @Override
    public void resume()
    {
        // The flag is cleared before notify, so canWait does not wait again.
        _paused = false;
        synchronized (this)
        {
            // notify needs this object's monitor, the same one canWait waits on.
            notify();
        }
    }

	/**
	 * These callbacks do nothing; they only run when this object is its own listener.
	 */
	@Override
	public void setInfo(int currStatus, int overallStatus, int nbrErrors, int nbrWarnings, String action, int processed)
	{
	}
	
	@Override
	public void setError(String fileName, String tableName
			, String columnName, String value, String errMessage)
	{
	
	}

	@Override
	public void completed(final long elapseTime)
	{
	}
	
	/**
	 * Blocks on this object's monitor when _paused is set until resume notifies; an interrupt is
	 * printed and the loop goes on.
	 */
	private synchronized void canWait()
	{
	    try
	    {
	        if (_paused)
	            wait();
	    }
	    catch (InterruptedException e)
	    {
	        e.printStackTrace();
	    }
	}

	@Override
	public void exit() {}

	@Override
	public void setActionListener(IDBMigrationListener l) {}

	@Override
	public void setTasks(boolean canCancel, boolean canPause, boolean canResume) {}
	
	/**
	 * Creates the TAFJ_VIEWDEP table that records which files each view depends on, if it does not exist.
	 * Returns true if the table already existed (or in z/OS mode).
	 */
	public boolean ensureViewDependenciesExists() {
		
		// Holds table and view names of up to 50 characters.
		String sql = "CREATE TABLE \"TAFJ_VIEWDEP\" (tableName VARCHAR(50), viewName VARCHAR(50))"; 
		// DDL mode and non-SQL databases return false without checking or creating the table.
		if (this.ddlMode || this._conn.isNonSQLDB()) {
			return false;
		} 
		else if (!DBImportWorkUtil.tableExists(_conn, "TAFJ_VIEWDEP")) { 
			if (zOSMode) {
				return true;
			}
			Statement stmt = null;
			try {
				stmt = _conn.createStatement();
				stmt.execute(sql);
				stmt.close();

				// Returns false after creating the table, and also after a failed attempt, which
				// is only printed.
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Maps "viewCreated" to YES with no message, "N/A" to N/A for both, and any other reason to
	 * ERROR with the reason as message. It updates the DONE work record for the table and commits
	 * only if one is found; SQL errors are logged.
	 */
	public final void updateTAFJWork(final T24JDBCConnection _conn, final String baseTableName, final String reason)
	{
		
		TAFJWork workRec = null;
		String status = null, errMsg = null;
		try
		{
			workRec = DBImportWorkUtil.getSelectTafjWorkRecid(_conn, baseTableName, ImportWorkStatus.DONE.name());
			if(reason.equals("viewCreated")){
				status = "YES";
			}else if(reason.equals("N/A")){
				status = "N/A";
				errMsg = "N/A";
			}
			else{
				status = "ERROR";
				errMsg = reason;
			}
				
			if(workRec != null){
                _conn.getDbSpecific().updateTafjWorkViewUpdate(_conn, status, errMsg, workRec.getRecId());
				_conn.commit();
			}
		}
		catch (SQLException e)
		{
			dbimportLogger.error("Error in updateTAFJWork: "+e.getMessage());
		}
	}

	
	/*
	 * Records in the TAFJ_VIEWDEP table the files the view is built on.
	 */
	private void updateViewDependencies(String viewName, FromClauseList rcl) throws Exception {
		PreparedStatement stmt = null;
		try {
			// Removes the rows of this view and also every row whose view name starts with TAFJ
			// before new rows are written.
			stmt = _conn.prepareStatement("DELETE FROM \"TAFJ_VIEWDEP\" where viewName = ?"
					+ " OR viewName LIKE 'TAFJ%'");
			stmt.setString(1, viewName);
			stmt.execute();
			stmt.close();
		} catch (SQLException e) {
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		PreparedStatement psInsert = null;
		try {
			// One row per from clause with a basic file name; views on files A and B give (A,
			// view) and (B, view), and a repeated file name is inserted twice.
			psInsert = _conn.prepareStatement("INSERT INTO \"TAFJ_VIEWDEP\" (tableName,viewName) VALUES (?,?)");
			for (final FromClause clause : rcl) {
				String fileName = clause.getBasicFileName();
				if (fileName != null) {
					psInsert.setString(1, fileName);
					psInsert.setString(2, viewName);
					psInsert.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (psInsert != null) {
				psInsert.close();
			}
		}
	}
	/**
	 * Returns the link given to setDatabaseLink, or null when none was set.
	 */
	public String getDatabaseLink() {
		return databaseLink;
	}

	/**
	 * Must be set before createViews for the source-connection path and the read-only drops to use
	 * it.
	 */
	public void setDatabaseLink(String databaseLink) {
		this.databaseLink = databaseLink;
	}
}
