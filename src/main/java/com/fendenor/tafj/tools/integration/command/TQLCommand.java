/*
 * Runs the text commands of a database tools console against the TAFJ data store and returns their
 * output as TQLResults rows. doIt is the entry point. It stores the argument list in the static
 * argsV, and on its first call per instance it runs init, unless a session was already supplied.
 * It then chooses a handler by the first word, ignoring case, and hands any unknown word to the
 * conductor's execute as a full command line. execute wraps doIt for the console and turns each
 * row into prepared results. The handlers share the jedi conductor, the session and argsV, and
 * LIST-ITEM and CREATE-VIEW remove entries from argsV in place.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.tools.integration.GetApplicationFields;
import com.fendenor.tafj.tql.TQLResults;
import com.fendenor.tafj.tql.TQLRow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements all TQL commands
 */
public class TQLCommand extends LoggableCommand implements DBToolsCommand {

	/**
	 * JDBC driver class name read from the TAFJ properties; getTableDescriptor compares it with
	 * the jBASE driver name to decide whether a database dialect is passed to the VOC lookup.
	 */
	private String driver = null;

	/**
	 * Data-access conductor taken from the session's database; every handler opens, selects,
	 * reads, deletes or executes through it, so init or setUpSession must run before any handler.
	 */
	private IDataAccessConductor jedi = null;

	private jSession session = null;

	/**
	 * Read from the db2 zOS mode property, default false; LOCATE-TABLE refuses to run unless it is
	 * true.
	 */
	private boolean zOSMode = false;
	
	/**
	 * Set by doIt after its first init so TAFJSystem.init runs once per instance; setUpSession
	 * does not set it, so a later doIt still calls init, which keeps the existing session.
	 */
	private boolean initiated = false;

	/**
	 * First-word command names; doIt compares them ignoring case, and any other word is sent to
	 * handleOtherExecuteCmd.
	 */
	public static final String CMD_USAGE = "USAGE";
	public static final String CMD_GETDBNAME = "GETDBNAME";
	public static final String CMD_SHOWDICTS = "SHOWDICTS";
	public static final String CMD_LIST_ITEM = "LIST-ITEM";
	public static final String CMD_LOCATE_TABLE = "LOCATE-TABLE";
	public static final String CMD_COUNT = "COUNT";
	public static final String CMD_COPY = "COPY"; 
	public static final String CMD_DELETE_RECORD ="DELETE";
	public static final String CREATE_VIEW ="CREATE-VIEW";

	/*
	 * Regular expressions for partial processing of audit fields.
	 */
	private final static Pattern fmPatttern = Pattern.compile("(\\d*\\.)(.*)");
	/**
	 * Tried after svPatttern because a sub-value descriptor also matches this pattern, with the
	 * wrong group; fmPatttern is tried last for the same reason.
	 */
	private final static Pattern mvPatttern = Pattern.compile("(\\d*\\.)(XX)(.*)");
	private final static Pattern svPatttern = Pattern.compile("(\\d*\\.)(XX)(.)(XX)(.*)");
	/*
	 * Group index of the column name in mvPatttern, fmPatttern and svPatttern.
	 */
	private final static int fmPatternColNameGroup = 2;
	/**
	 * Example: for "3.XXNAME" group 3 is "NAME"; for "3.XX-XXNAME" svPatttern's group 5 is "NAME".
	 */
	private final static int mvPatternColNameGroup = 3;
	private final static int svPatternColNameGroup = 5;

	/*
	 * Audit fields.
	 */
	private final static jVar AUDIT_FIELDS = jVarFactory.get();

	/*
	 * Flag to indicate if the output is formatted.
	 */
	private static boolean formatOutput = true;

	/*
	 * If true, the operation was the COUNT command, otherwise - it's the LIST-ITEM command.
	 */
	private boolean bCountRequest = false;

	/**
	 * Subroutine that CREATE-VIEW calls once for each selected non-empty STANDARD.SELECTION
	 * record.
	 */
	private static final String EB_CREATE_VIEW = "EB.CREATE.VIEW";
	/**
	 * Table that CREATE-VIEW opens, and sorts with SSELECT in the ALL case.
	 */
	private static final String F_STANDARD_SELECTION = "F.STANDARD.SELECTION";
	/**
	 * Static, so every instance shares it; doIt replaces it with the caller's list, and handlers
	 * remove items from that same list.
	 */
	private static List<String> argsV = new ArrayList<String>();

	final static Logger logger = LoggerFactory.getLogger("RUNTIME");
	/**
	 * Supplies the LIST-ITEM fetch limit and is called by execute, so setParentConsole must run
	 * before either is used.
	 */
	private IDBToolsConsole parentConsole = null;
	/**
	 * When set, SHOWDICTS scans only these descriptors instead of loading every VOC item from the
	 * database.
	 */
	private Stack<jTableDescriptor> vocItems = null;

	/**
	 * Initialize TAFJ components.
	 * 
	 * @param args
	 *            program arguments passed on to TAFJSystem.
	 */
	public void init(final String[] args) {
		// Runs before the property reads below, since they go through the TAFJSystem instance it
		// sets up.
		TAFJSystem.init(args, "RUNTIME");
		driver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver");
		// A session given earlier through setSession or setUpSession is kept, and only a missing
		// one is created.
		if (session == null) {
			session = new jSession();
		}
		jedi = session.getDB().getConductor();
		zOSMode = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
	}

	/**
	 * Upper bound on the number of ids LIST-ITEM reads, taken from the parent console on every
	 * loop test.
	 */
	public int getFetchFirst() {
		return parentConsole.getFetchFirst();
	}

	/**
	 * Repackages list of arguments to a single string
	 */
	public String appendArgs() {
		// Joins argsV with a space after each item, so ["COUNT","CUSTOMER"] gives "COUNT CUSTOMER
		// " with a trailing space, and an empty list gives "".
		StringBuffer res = new StringBuffer();
		for (int i=0; i < argsV.size(); i++) {
			res.append(argsV.get(i)).append(" ");
		}
		return res.toString();
	}

	/**
	 * Invoked from SHOWDICTS cmd to display spec'd fields
	 * @param cmdLine command arguments holding the search criteria
	 * @return the matching dictionary records
	 */

	protected TQLResults showDicts(List<String> cmdLine, boolean quiet, boolean outputToScreen) {

		// The header row is always the first row, even when the criteria are invalid.
		TQLResults res = new TQLResults();
		TQLRow row = new TQLRow();
		row.addColumn("VOCITEM");
		row.addColumn("TABLE");
		row.addColumn("DICT TABLE");
		row.addColumn("RECID");
		row.addColumn("XMLRECORD");
		res.addRow(row);

		String type = null;
		String attribute = null;
		String searchType = null;
		String searchString = null;
		String filename = null;
		String logPath = TAFJSystem.getInstance().getHome().getAbsolutePath();
		Iterator<Map.Entry<String,jTableDescriptor>> itr = null;

		if (cmdLine != null) {
			for (int i=0;i<cmdLine.size(); i++) {
				// Keys may come in any order; a repeated key overrides the earlier value.
				if (cmdLine.get(i).startsWith("TYPE=")) {
					type = cmdLine.get(i).substring("TYPE=".length(), cmdLine.get(i).length());
				}
				if (cmdLine.get(i).startsWith("ATTRIBUTE=")) {
					attribute = cmdLine.get(i).substring("ATTRIBUTE=".length(), cmdLine.get(i).length());
				}
				if (cmdLine.get(i).startsWith("FILE=")) {
					filename = cmdLine.get(i).substring("FILE=".length(), cmdLine.get(i).length());
				}
				if (cmdLine.get(i).startsWith("STARTSWITH=") ||
						cmdLine.get(i).startsWith("ENDSWITH=") ||
						cmdLine.get(i).startsWith("CONTAINS=")) {
					
					if (cmdLine.get(i).startsWith("STARTSWITH=")) {
						searchType = "STARTSWITH";
						// When the next token starts with a quote, that token is the search
						// string, for example ["CONTAINS=", "\"ABC\""] gives ABC; otherwise the
						// text after "=" is used, so ["CONTAINS=XYZ"] gives XYZ. All quotes are
						// then removed.
						String s = i + 1 < cmdLine.size() ? cmdLine.get(i+1) : "";
						if (!s.startsWith("\"")) {
							s	=cmdLine.get(i).substring("STARTSWITH=".length(), cmdLine.get(i).length());
						}
						searchString = s.replaceAll("\"", "");
					}
					else if (cmdLine.get(i).startsWith("ENDSWITH=")) {
						searchType = "ENDSWITH";
						String var = i + 1 < cmdLine.size() ? cmdLine.get(i+1) : "";
						if (!var.startsWith("\"")) {
							var	=cmdLine.get(i).substring("ENDSWITH=".length(), cmdLine.get(i).length());
						}
						searchString =  var.replaceAll("\"", "");
					}
					else if (cmdLine.get(i).startsWith("CONTAINS=")) {
						searchType =	 "CONTAINS";
						String s = i + 1 < cmdLine.size() ? cmdLine.get(i+1) : "";
						if (!s.startsWith("\"")) {
							s	=cmdLine.get(i).substring("CONTAINS=".length(), cmdLine.get(i).length());
						}
						searchString = s.replaceAll("\"", "");
					}
				}
			}

		}

		// Only screen output writes a file, under the TAFJ home log folder, named by FILE= or
		// ShowDicts.txt by default.
		if (outputToScreen && filename == null) {
			logPath = logPath + File.separator+"log"+File.separator+"ShowDicts.txt";
		}
		else if (outputToScreen) {
			logPath = logPath + File.separator+"log"+File.separator+filename;
		}

		// All four of TYPE, ATTRIBUTE, a search key and its string are needed; otherwise the only
		// row after the header is the error text.
		if (type != null &&
				attribute != null && 
				searchType != null && 
				searchString != null) {

			IDataAccessConductor jedi = session.getDB().getConductor();
			JDBCSpecific dbspecific = session.getDB().getConductor().getDta().getDBSpecific();
			// Without preset VOC items every item is loaded from the database; otherwise the stack
			// is copied into a table keyed by recId, where a duplicate recId replaces the earlier
			// one.
			if (vocItems==null) {
				Voc voc = new Voc(session);
				Hashtable<String, jTableDescriptor> table = voc.getAllItemFromDatabase(dbspecific, 
						session.getDB().getConductor().getConnection(),
						false);

				itr= table.entrySet().iterator();
			}
			else {
				Hashtable<String,jTableDescriptor> retTable = new Hashtable<String,jTableDescriptor>();

				int j=0;
				jTableDescriptor tDescr = null;
				try {
					// Copying stops at the end of the stack or at the first null element,
					// whichever comes first.
					while (j<vocItems.size() && (tDescr = vocItems.get(j++))!=null ) {
						retTable.put(tDescr.getRecId(), tDescr);
					}
				}
				catch (Exception e) { e.printStackTrace(); }
				itr = retTable.entrySet().iterator();
			}

			jVar exclusiveLock = jVarFactory.get("Y");
			jVar fileName = jVarFactory.get();
			jVar filevar = jVarFactory.get();
			jVar lpTape = jVarFactory.get();
			jVar nullLocal = jVarFactory.get();
			jVar recordLocal = jVarFactory.get();
			jVar localVar = jVarFactory.get();

			Map.Entry<String,jTableDescriptor> entry = null;
			String dictTableName = null;
			FileOutputStream output = null;
			// If the file cannot be created or opened, output stays null, so matches are still
			// returned but nothing is written to the file.
			if (logPath != null && outputToScreen) {
				File f = new File(logPath);
				try {
					f.createNewFile();
					output = new FileOutputStream(f);
				} catch (IOException exception) {	}

				System.out.println();
				System.out.println("File being output to: "+f.getAbsolutePath());

			}

			System.out.println();
			System.out.println("This will be a long running process....");
			System.out.println();

			try {
				while(itr.hasNext()) {
					entry = itr.next();
					String itemID = entry.getValue().getRecId();
					dictTableName = entry.getValue().getDictName();

					// VOC items without a dictionary table are skipped before any open.
					if (dictTableName == null)
						continue;
					fileName.set(itemID);

					// Open the dataset
					jedi.open(exclusiveLock, fileName, filevar, localVar);

					// Statement to generate an identifier list
					jedi.select(filevar, nullLocal, localVar);

					// The select returns the ids as one FM-delimited list, so its FM count is the
					// number of readnext and read pairs that follow.
					int localCount = nullLocal.dCount(Constants.FM);
					// Read each selected record
					for (int i1 = 1; i1 <= localCount; i1++) {
						jedi.readnext(lpTape, localVar, nullLocal, localVar, 0);
						jedi.read(recordLocal, filevar, lpTape, localVar);
						// First attribute holds the dictionary type
						jVar type1Var = jVarFactory.get(session.jvHelper.get(recordLocal, 1, 0, true));
						if (type1Var.equals(type)) {
							jVar type2Var;

							// ALL searches the whole record text; any other ATTRIBUTE value picks
							// the single field to search.
							if (attribute.equals("ALL"))
								type2Var = recordLocal;
							else 
								type2Var = jVarFactory.get(session.jvHelper.get(recordLocal, attribute, 0,  true));
							// searchType can only be one of three values, so the final else branch
							// handles STARTSWITH. Each match is added to the results, written to
							// the file, and echoed to stderr unless quiet is set.
							if (searchType.equals("CONTAINS")) {
								if (type2Var.toString().contains(searchString)) {
									TQLRow rrow = writeRow(entry, lpTape, recordLocal, output);
									res.addRow(rrow);
									if (!quiet) {
										System.err.println("Rec = "+recordLocal.toExternalString());
									}

								}
							} else if (searchType.equals("ENDSWITH")) {
								if (type2Var.toString().endsWith(searchString)) {
									TQLRow rrow = writeRow(entry, lpTape, recordLocal, output);
									res.addRow(rrow);
									if (!quiet) {
										System.err.println("Rec = "+recordLocal.toExternalString());
									}
								}
							} else {
								if (type2Var.toString().startsWith(searchString)) {
									TQLRow rrow = writeRow(entry, lpTape, recordLocal, output);
									res.addRow(rrow);
									if (!quiet) {
										System.err.println("Rec = "+recordLocal.toExternalString());
									}
								}
							}
						}
					}
				}
			}
			finally { 
				// Runs even when the conductor throws, so the log file is closed on every path.
				if (output!=null) {
					try { output.close(); }
					catch (IOException e) { /* ignore */ }
				}
			}

		}
		else {
			res.addRow(new TQLRow("Invalid criteria entered"));
		}

		return res;
	}

	/**
	 * The row starts with the descriptor's recId, while the file line starts with the map key. A
	 * null table or dict name is written as two spaces so the tab columns stay aligned, and each
	 * line is flushed at once so partial output remains if the scan fails later.
	 */
	private synchronized TQLRow writeRow(Map.Entry<String,jTableDescriptor> entry, jVar lpTape, jVar recordLocal, FileOutputStream output) {
		TQLRow rrow = new TQLRow();
		String itemID = entry.getKey();
		String dictName = entry.getValue().getDictName();
		String tableName = entry.getValue().getTableName();
		rrow.addColumn(entry.getValue().getRecId());
		rrow.addColumn(tableName);
		rrow.addColumn(dictName);
		rrow.addColumn(lpTape.toString());
		rrow.addColumn(recordLocal.toString());
		if (output!=null) {
			try {
				output.write(itemID.getBytes());
				output.write("\t".getBytes());
				if (tableName==null) {
					output.write("  ".getBytes());
				} else {
					output.write(tableName.getBytes());
				}
				output.write("\t".getBytes());
				if (dictName==null) {
					output.write("  ".getBytes());
				} else {
					output.write(dictName.getBytes());
				}
				output.write("\t".getBytes());
				output.write(lpTape.toString().getBytes());
				output.write("\t".getBytes());
				output.write(recordLocal.toString().getBytes());
				output.write("\n".getBytes());
				output.flush();
			} catch (IOException e) {	}
		}

		return rrow;
	}

	/**
	 * Invoked from the GETDBNAME cmd
	 * @param connection
	 * @param tableName
	 * @return 
	 */
	public TQLResults printVocItem(T24JDBCConnection connection, String tableName) {

		TQLResults res = new TQLResults();

		// A null connection returns an empty result.
		if (connection != null) {
			try {
				// Throws FileNotFoundException when the name is not in the VOC, which ends in a
				// single not-found row.
				jTableDescriptor tableDescr = getTableDescriptor(connection, tableName);

				final boolean isPostgres = jedi.getConnection().getDbSpecific() instanceof PostgresqlSpecific;
				String foundFile = tableDescr.getTableName();
				String viewName = null;

				// The view probe runs only when the VOC item has a database table.
				if (foundFile != null) {
					Statement permStmnt = null;
					try {
						// Read-only tables are probed through the connection for their own schema;
						// other tables use the given connection.
						String viewFile = tableDescr.getViewName(session.prefixNameView);
						if (tableDescr.isReadOnly()) {
							String schema = null;
							schema = tableDescr.getDBSchema();	
							permStmnt = session.getDB().getConductor().getDta().getConnection(schema).createStatement();
						}
						else {
							permStmnt = connection.createStatement(); 
						}
						// WHERE 1=2 returns no rows, so the query only tests that the view exists
						// and can be read. An SQLException leaves viewName null and the view line
						// is left out.
						String sql = "SELECT RECID FROM " + viewFile + " WHERE 1=2";
						permStmnt.executeQuery(sql);
						viewName = viewFile.replaceAll("\"", "");

					} catch (SQLException e) {
						// View not accessible
					}
					finally {
						// Closing the statement also closes the result set it produced, as JDBC
						// requires.
						try { if (permStmnt!=null)permStmnt.close(); }
						catch (SQLException e) { /* just ignore */ }
					}
				}
				TQLRow row = new TQLRow();
				row.addColumn("Basic-T24 file name:");
				row.addColumn(tableDescr.getRecId());
				res.addRow(row);
				row = new TQLRow();
				row.addColumn("Database  file name:");
				row.addColumn(foundFile);
				res.addRow(row);
				row = new TQLRow();
				row.addColumn("Database  dict name:");
				row.addColumn(tableDescr.getDictName());
				res.addRow(row);

				if (viewName != null) {
					row = new TQLRow();
					row.addColumn("Database  view name:");
					row.addColumn(viewName);
					res.addRow(row);
				}


			} catch (FileNotFoundException e) {
				res.addRow(new TQLRow("Basic-T24 file name:"+tableName+ " not found in VOC"));

			}
		}
		return res;
	}

	public TQLResults handleCountCmd(String cmd) {

		TQLResults res = new TQLResults();

		//Execute api
		int drc = 0;
		// A null-valued jVar fills every operand this call does not use.
		jVar fObjNme = jVarFactory.get((String)null); //in
		jVar pError = jVarFactory.get(); //out
		jVar pOut = jVarFactory.get(); //out
		// cmd still starts with the word COUNT, because doIt passes the whole joined argument
		// line.
		jVar cmdLine = jVarFactory.get(cmd); //in
		drc = jedi.execute(cmdLine, pOut, fObjNme, fObjNme, fObjNme, fObjNme, pError);
		// The result code doubles as the count: 42 with no error text gives "42 Records Counted",
		// while a negative code or any error text gives a failure row.
		if (drc >=0 && !pError.isAssigned()) {
			String out = drc + " Records Counted";
			TQLRow row = new TQLRow(out);
			res.addRow(row);
		} else {
			String out = "Failed execute of "+cmd+ " with: " + pError.toString();
			TQLRow row = new TQLRow(out);
			res.addRow(row);
		}
		return res;
	}

	public TQLResults handleOtherExecuteCmd(String cmd) {

		TQLResults res = new TQLResults();

		//Execute api
		int drc = 0;
		jVar fObjNme = jVarFactory.get((String)null); //in
		jVar pError = jVarFactory.get(); //out
		jVar pOut = jVarFactory.get(); //out
		jVar cmdLine = jVarFactory.get(cmd); //in

		// Any command containing '#' is rejected before reaching the conductor, and the failure
		// row then has no error text.
		if (cmd.contains("#")) {
			String out = "Failed execute of "+cmd;
			TQLRow row = new TQLRow(out);
			res.addRow(row);
			return res;
		}

		drc = jedi.execute(cmdLine, pOut, fObjNme, fObjNme, fObjNme, fObjNme, pError);
		// Only a return code of exactly 0 counts as success; the conductor's output is then shown.
		if (!(drc == 0)) {
			String out = "Failed execute of "+cmd+ " with: " + pError.toString();
			TQLRow row = new TQLRow(out);
			res.addRow(row);
		} else {
			String out = "Execute of "+cmd+ " succeded with output: " + pOut.toString();
			TQLRow row = new TQLRow(out);
			res.addRow(row);
		}
		return res;
	}

	/**
	 * Invoked from the LIST-ITEM cmd
	 * @return the listed records, or the record count for a count request
	 */
	public TQLResults handleListCmd() {

		TQLResults res = new TQLResults();
		boolean bCols = false;
		String select = "SELECT ";
		boolean bFirst = true;
		boolean bRecord = false;

		//LIST-ITEM <<-cn (optional)>> <<File Name>> <<WITH clause>>
		argsV.remove(0);

		// The optional -cn flag asks for column names next to the field numbers and is removed as
		// well.
		if (!argsV.isEmpty() && argsV.get(0).equals("-cn")) {
			bCols =  true;
			argsV.remove(0);
		} 

		int totalCnt = 0;

		if (argsV.size() > 0) {

			// Example: ["CUSTOMER","WITH","X"] gives "SELECT CUSTOMER WITH X ".
			String cmd = select + appendArgs();
			jVar oselect = jVarFactory.get();
			jVar JplData = jVarFactory.get();
			jVar Y2KBASE = jVarFactory.get();
			jVar scol = jVarFactory.get((String)null);
			jVar U2= jVarFactory.get(cmd);
			jVar U3=jVarFactory.get(argsV.get(0));
			jVar BLW1 = jVarFactory.get();
			jVar fieldStr = jVarFactory.get();
			
			// A non-zero open result ends the command with a single error row.
			int ret1 = jedi.open(scol, U3, BLW1, scol);
			if (ret1 != 0) {
				String out = "Couldn't open file: "+U3;
				TQLRow row = new TQLRow(out);
				res.addRow(row);
				return res;
			}
			int ret = 0;
			try {
				// For a DIRECTORY VOC item the list comes from a runtime SELECT on the opened
				// file, so the WITH clause is not applied, and column names are turned off through
				// bRecord.
				if (session.getDB().getVoc().getVocItem(jedi.getConnection().getDbSpecific(), U3.toString(), jedi.getConnection()).getType() == TableType.DIRECTORY) {
					bRecord = true;
					jRunTime jRT = new jRunTime();
					jRT.init(session);
					ret = jRT.statements.SELECT(BLW1, oselect, scol, 2);
				} else		
					ret = jedi.execute(U2, scol, scol, oselect, scol, scol, scol);

				//selection failed
				if (ret != 0) {
					String out = "Statement failed";
					TQLRow row = new TQLRow(out);
					res.addRow(row);
					return res;
				}

				// readnext is called before the fetch-limit test, so reaching the limit still
				// consumes one more id; a return of 1 means the list is exhausted.
				while ((ret = jedi.readnext(Y2KBASE, scol, oselect, scol, 3)) != 1 && totalCnt < getFetchFirst()) {
					totalCnt++;
					if (!bCountRequest) {

						// The header is built once, on the first record, and only with -cn on a
						// non-directory file. Each field descriptor becomes a padded name plus FM,
						// and at the first entry whose name is empty the audit-field names are
						// appended and the loop stops.
						if (bCols && bFirst && !bRecord){
							AUDIT_FIELDS.append(padchars("RECORD.STATUS")+ConstantsBasic.FM+
									padchars("CURR.NO")+ConstantsBasic.FM+
									padchars("INPUTTER")+ConstantsBasic.FM+
									padchars("DATE.TIME")+ConstantsBasic.FM+
									padchars("AUTHORISER")+ConstantsBasic.FM+
									padchars("CO.CODE")+ConstantsBasic.FM+
									padchars("DEPT.CODE")
									);
							fieldStr = GetApplicationFields.INSTANCE(session).invoke(U3.toString(), Y2KBASE.toString());
							for (int j = 1; j <= fieldStr.aSize(); j++){
								String fieldName;
		    					if ((fieldName = extractColumnName(fieldStr, j)).equals("")) {
		    						fieldStr.append(AUDIT_FIELDS);
		    						break;
		    					} else {
		    						fieldStr.append(padchars(fieldName)).append(ConstantsBasic.FM);
		    					}
							}
						}
					
						// Every listed record is read in full, then printed one row per
						// AM-delimited field.
						jedi.read(JplData, BLW1, Y2KBASE, scol);

						int av = 0;
						av =   JplData.dCount(ConstantsBasic.AM);

						// "%1$3s" right-aligns to width 3, giving " id"; field number 7 later
						// becomes "  7".
						String itemIdx1 =  String.format("%1$3s","id");

						res.addRow(new TQLRow(itemIdx1+": "+ Y2KBASE));

						for (int i5 = 1; i5 <= av; i5++) {
							DynArray fieldValue = session.jvHelper.get(JplData, i5, true);
							String sSep = null;
							if (fieldValue != null) {
								sSep = fieldValue.toString();
							}
							StringBuffer output = new StringBuffer();
							itemIdx1 = String.format("%1$3s", new Integer(i5).toString());
							if (sSep != null) {
								// Value and sub-value marks are shown as ']' and '\' so a field
								// prints on one line.
								sSep = sSep.replace(ConstantsBasic.VM, ']');
								sSep = sSep.replace(ConstantsBasic.SM, '\\');
								if (bCols && !bRecord){
									// With column names, field i5 of fieldStr gives the label, so
									// a row looks like "  7: NAME --- value".
									output.append(itemIdx1).append(": "). append(session.jvHelper.EXTRACT(fieldStr, i5, 0, 0)+" ").append(sSep);
								} else {
									output.append(itemIdx1).append(": "). append(sSep);
								}
							} else {
								if (bCols && !bRecord){
									output.append(itemIdx1).append(":").append(session.jvHelper.EXTRACT(fieldStr, i5, 0, 0));
								} else {
									output.append(itemIdx1).append(":");
								}
							}
							res.addRow(new TQLRow(output.toString()));
						}
						bFirst=false;
					}
				} // end while loop readnext
			}
			catch (Exception exe) {
				// Any failure while reading ends the loop; the rows gathered so far are kept and
				// the count or empty-file check below still runs.
				exe.printStackTrace();
			}
			// bCountRequest is set only by doIt for COUNT, which resets it once the count is made.
			if (bCountRequest) {
				String out = totalCnt+" Records Counted";
				res.addRow(new TQLRow(out));
			} else  if (totalCnt==0){
				String out = "Empty file: "+U3;
				res.addRow(new TQLRow(out));
				return res;
			}
		} else {
			// Without a file name the usage text goes through prepareResult, and the returned
			// results stay empty.
			usage(false);
		}

		bCountRequest = false;

		return res;
	}

	/**
	 *  Extracts column name from a record field and makes it as a part of resulting output.
	 *  
	 * @param fields record's fields description read from the STANDARD SELECTION table.
	 * @param index column index in the fields array.
	 * @return column name.
	 */
	private String extractColumnName(jVar fields, int index) {
		// Returns null when fields or the indexed entry is null. Otherwise it returns the trimmed
		// text with its numeric prefix removed: "3.XX-XXREF" gives REF, "3.XXNAME" gives NAME,
		// "3.NAME" gives NAME, and text matching none of the patterns is returned unchanged.
		String result = null;
		if (fields != null) {
			jVar colNameDsc = fields.aGet(new int[]{index});
			if (colNameDsc != null) {
				result = colNameDsc.toString().trim();
				Matcher m = svPatttern.matcher(result);
				if (m.matches()) {
					result = m.group(svPatternColNameGroup);
				} else {
					m = mvPatttern.matcher(result);
					if (m.matches()) {
						result = m.group(mvPatternColNameGroup);
					} else {
						m = fmPatttern.matcher(result);
						if (m.matches()) {
							result = m.group(fmPatternColNameGroup);
						}
					}
				} 
			}
		}
		return result;
	}

	/**
	 * Pads a column name shorter than 30 characters with a space and dashes
	 * up to 30 characters, or cuts a longer one to its first 30 characters.
	 * @param inputString
	 * @return
	 */
	private String padchars(String inputString) {
		// Example: "NAME" has length 4, so it becomes "NAME " followed by 25 dashes, 30 characters
		// in all; input of 30 or more characters is cut to its first 30.
		StringBuffer res = new StringBuffer();
		if (inputString.length() < 30) {
			res.append(inputString + " ");
			for (int i = inputString.length()+1; i < 30; i++) {
				res.append("-");
			}
		} else {
			res.append(inputString.substring(0,30));
		}
		return res.toString();
	}

	/*
	 *  CREATE-VIEW
	 *  Example: CREATE-VIEW <<Comma separated VOC Items Or ALL >>
	 *  Calls EB.CREATE.VIEW for every selected STANDARD.SELECTION record.
	 */

	public TQLResults handleCreateView() {

		TQLResults res = new TQLResults();
		long startTime = System.currentTimeMillis();
		long endTime = 0 ; 
		String processtime ;

		// Needs one argument after CREATE-VIEW; it is read from index 1 before index 0 is removed
		// from argsV.
		if (argsV.size() > 1) {
			jRunTime jRT = new jRunTime(); 
			jRT.init(session);
			int ret = 0,retsel=0,retouls;
			String vocfilname = argsV.get(1);
			jVar openOperand = session.VarCache.get() ;
			jVar  VOCP = jVarFactory.get(F_STANDARD_SELECTION);
			jVar F_STANDARD_SELECTION_OBJ = jVarFactory.get();
			jVar  realstringvoc = session.VarCache.get();
			jVar  null_temp = session.VarCache.get() ;
			jVar  retlst = jVarFactory.get();
			jVar  ss_F_STANDARD_SELECTION = session.VarCache.get("SSELECT "+F_STANDARD_SELECTION);
			jVar id = session.VarCache.get();
			jVarFactory.get();
			jVar openrec = jVarFactory.get();
			int totals = 0;

			argsV.remove(0);

			session.VarCache.get() ;

			// Nothing is selected unless the EB.CREATE.VIEW subroutine can be found.
			if(jRT.JBASESubroutineExist(EB_CREATE_VIEW, "").toInt() == 1){ 

				// ALL, in any case, sorts the whole STANDARD.SELECTION table; otherwise a list
				// such as "CUSTOMER,ACCOUNT" becomes CUSTOMER<FM>ACCOUNT and is selected as the id
				// list.
				if (vocfilname.equalsIgnoreCase("all")){
					retsel = jedi.execute(ss_F_STANDARD_SELECTION,null_temp, null_temp, retlst, null_temp, null_temp, null_temp);
				}
				else {
					jVarFactory sa = new jVarFactory() ;
					jVar vocList = jRT.CHANGE(sa.get(vocfilname),",",ConstantsBasic.sFM);
					retsel =jRT.statements.SELECT(vocList,retlst, null_temp,2);
				}
				if(retsel != 0){
					prepareResult("Failed Selecting Records !");
					flushResult();
				}
				else if (jedi.open(openOperand, VOCP, F_STANDARD_SELECTION_OBJ, realstringvoc)==0){

					// Runs until readnext returns 1, that is, until the id list is exhausted.
					while ((ret = jedi.readnext(id, null_temp, retlst,null_temp, 3)) != 1){
						prepareResult("Creating Views  : "+id);
						flushResult();
						retouls = jedi.read(openrec,F_STANDARD_SELECTION_OBJ,id,realstringvoc);
						// A failed read stops the whole run, not just that id.
						if (retouls != 0){
							prepareResult("Failed Reading  : "+F_STANDARD_SELECTION+">"+id);
							flushResult();
							break;
						}
						else {
							// Empty records are skipped and not counted. For each other record,
							// the common block is sized to 500 and filled by splitting the record
							// at FM before the subroutine is called.
							if(openrec.length()>0){
								totals++;
								jVar THE_GLOBUS_COMMON = session.getCommon("THE.GLOBUS.COMMON", 6);
								THE_GLOBUS_COMMON.aDim(new int[]{500});
								session.getStatements().MATPARSE(THE_GLOBUS_COMMON,null,null,openrec,jVarFactory.get(ConstantsBasic.FM),null);
								jRT.CALL_AT(EB_CREATE_VIEW,id);

							}
						}
					}
				}
				else {
					prepareResult("Failed Opening STANDARD.SELECTION !");
					flushResult();
				}
				long endTimeMillis = System.currentTimeMillis();
				long totalTimeMillis = endTimeMillis - startTime;

				// Elapsed time as hh:mm:ss; for example, 3725000 ms gives 01:02:05.
				processtime = String.format("%02d:%02d:%02d",
						TimeUnit.MILLISECONDS.toHours(totalTimeMillis),
						TimeUnit.MILLISECONDS.toMinutes(totalTimeMillis) -  
						TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalTimeMillis)),
						TimeUnit.MILLISECONDS.toSeconds(totalTimeMillis) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTimeMillis))
						);	

				// All CREATE-VIEW output goes through prepareResult and flushResult, so the
				// returned results stay empty.
				prepareResult("Total processed : "+totals);
				prepareResult("\nTotal timetaken : "+processtime);
				flushResult();
			}
			else{
				prepareResult("Failed Loading class :"+EB_CREATE_VIEW);
				flushResult();
			}
		}
		else {
			prepareResult(CREATE_VIEW+" <<VOC File Name without F. or FBNK.>,<VOC File Name without F. or FBNK.> | ALL >>");
			flushResult();
		}
		return res;
	}

	
	// <<From clause>>= <<DICT <<name>>> | <<Table Name>>
	// <<To clause>>= <<DICT <<name>>> | <<Table Name>>
	// <<RecId>> optional
	// <<Rename ID>> optional
	// ALL optional
	// e.g. COPY FROM DICT CUSTOMER TO STAGE.CUSTOMER 
	public TQLResults handleCopyCmd(List<String> cmdLine) {
		TQLResults res = new TQLResults();

		String cmd = new String();
		int ret = 0;

		// Each token gets a leading space, so ["COPY","FROM","X","TO","Y"] becomes " COPY FROM X
		// TO Y", and the whole line, including COPY, is executed.
		for(String vString : cmdLine){
		 cmd = cmd + " " + vString;
		}

		jVar drOperand = jVarFactory.get((String)null);
		jVar  driCanCon =  jVarFactory.get(cmd);
		jVar pOut = jVarFactory.get();
		jVar errTxt = jVarFactory.get();
		jVar drootOp = jVarFactory.get();
		
		
		ret = jedi.execute(driCanCon,pOut,drOperand , drootOp, drOperand,  drOperand, errTxt );

		// Any non-zero code gives a failure row without error text.
		if (ret != 0) {
			String out = "Statement failed";
			TQLRow row = new TQLRow(out);
			res.addRow(row);
		} else {
			String out = "Copy succeeded. "+pOut.toString();
			TQLRow row = new TQLRow(out);
			res.addRow(row);
		}
		return res;
	}

	/**
	 * Main entry point for TQLCommand
	 * @return 
	 */
	public TQLResults doIt(String arg[], List<String> argv, boolean suppressResults) {

		TQLResults res = new TQLResults();
		// A null or empty argument list returns null, and nothing is printed.
		if (argv == null || argv.size()==0) { 
			return null;
		}
		// argsV now aliases the caller's list, so removals in handlers are visible to the caller.
		argsV = argv;
		// Runs init once per instance, using the given program arguments.
		if (!initiated) {
			init(arg);
			initiated = true;
		}

		T24JDBCConnection connection = jedi.getConnection();

		String command = argsV.get(0);

		// USAGE prints its text and returns null, unlike the other commands.
		if (command.equalsIgnoreCase(CMD_USAGE)) {
			usage(false);
			return null;
		} else if (command.equalsIgnoreCase(CMD_SHOWDICTS)) {
			res.setResultType(CMD_SHOWDICTS);
			res = showDicts(argv, suppressResults, true);
		} else if (command.equalsIgnoreCase(CMD_GETDBNAME)) {
			if (argsV.size() > 1) {
				res.setResultType(CMD_GETDBNAME);
				res = printVocItem(connection, argsV.get(1));				
			} else {
				usage(false);
			}
		} else if (command.equalsIgnoreCase(CMD_LIST_ITEM)) {
			res = handleListCmd();
		} else if (command.equalsIgnoreCase(CMD_COUNT)) {
			String cmd = appendArgs();
			// The flag is only read by handleListCmd; here it is set and cleared around the count
			// call.
			this.bCountRequest=	true;
			res = handleCountCmd(cmd);
			this.bCountRequest = false;
		} else if (command.equalsIgnoreCase(CMD_LOCATE_TABLE)) {
			res = handleLocateTable(connection);
		} else if (command.equalsIgnoreCase(CMD_COPY)) { 
			res = handleCopyCmd(argsV);
		} else if(command.equalsIgnoreCase(CREATE_VIEW))
		{
			res = handleCreateView(); 
		}
		else if(command.equalsIgnoreCase(CMD_DELETE_RECORD))
		{
			res= handleRecordDelete(argsV);
		}

		else {
			// Any unknown first word sends the whole joined line to the conductor.
			res = handleOtherExecuteCmd(appendArgs());
		}
		// Results are printed only when not suppressed and when the first row's first column is
		// non-null.
		if (!suppressResults && res!=null) {
			if (res.getRows().size()>0) {
				if (res.getRows().get(0).getColumns().get(0)!=null) {
					System.out.println(res);
				}
			}
		}
		return res;
	}


	private TQLResults handleRecordDelete(
			List<String> cmdLine){
		//check for the parameter 
		TQLResults res = new TQLResults();
		String finalResult = null;

		// Needs a file name at index 1 and a record ID at index 2.
		if(cmdLine.size() > 2){

			// declare variables
			jVar operand=jVarFactory.get(),fname=jVarFactory.get(cmdLine.get(1)),recID=jVarFactory.get(cmdLine.get(2)),flname=jVarFactory.get(),pError=jVarFactory.get();

			// Open result 0 means the file is open; 1 means an invalid file name.
			int intcnt = jedi.open(operand, fname, flname, pError);

			switch(intcnt){

			case 0://successful Operation
			{
				// A delete result of 0 with a zero pError and a delete result of 1 both report
				// "not on file"; a non-zero pError after result 0 reports one deletion. Other
				// return codes from open or delete leave finalResult null, and the row is built
				// from it.
				intcnt = jedi.delete(flname,recID, pError, 8);

				switch(intcnt){
				case 0:{

					if(pError.toInt() == 0 )
					{
						finalResult  = "!! " + recID +" not on file. \n0 record(s) deleted.";
					}
					else
					{
						// process successful.
						finalResult = "1 record(s) deleted.";
					}
				}
				break;
				case 1:
				{
					finalResult = "!! " + recID +" not on file. \n0 record(s) deleted.";
				}
				break;
				}
			}
			break;
			case 1:{//Unsuccessful
				finalResult = "!! " + fname + " is not a valid file name. \n0 record(s) deleted." ;
				break;
			}
			}	
		}	
		else
		{
			finalResult = "!! Incorrect Arguments supplied. \n0 record(s) deleted.";
		}
		
		TQLRow row = new TQLRow(finalResult);
		res.addRow(row);	

		return res;
	}
	/**
	 * Invoked from LOCATE-TABLE
	 */
	private TQLResults handleLocateTable(T24JDBCConnection connection) {
		TQLResults res = new TQLResults();
		// A null connection returns empty results without any message.
		if (connection != null) {
			if (!this.zOSMode) {
				res.addRow(new TQLRow("Command not allowed. Not zOS."));
				return res;
			}
			// Without a table name, usage is printed and the results stay empty.
			if (argsV.size() < 2) {
				usage(false);
				return res;
			}
			PreparedStatement stmnt = null;
			StringBuffer sql = new StringBuffer();
			try {
				String table = argsV.get(1);

				// The table name is bound as a parameter rather than concatenated into the SQL.
				String SELECT_QRY_STR = "SELECT OWNER, TYPE, DBNAME, TSNAME, NAME FROM SYSIBM.SYSTABLES WHERE NAME = ? ORDER BY NAME";
				// Each of the five columns is left-aligned, padded and cut to exactly 30
				// characters.
				String format_str = "|%1$-30.30s|%2$-30.30s|%3$-30.30s|%4$-30.30s|%5$-30.30s\n";

				if (formatOutput)
					res.addRow(new TQLRow(String.format(format_str,
							"OWNER",
							"TYPE",
							"DBNAME",
							"TSNAME",
							"NAME")));
				else {
					TQLRow row = new TQLRow("OWNER");
					row.addColumn("TYPE");
					row.addColumn("DBNAME");
					row.addColumn("TSNAME");
					row.addColumn("NAME");
					res.addRow(row);
				}
				stmnt = connection.prepareStatement(SELECT_QRY_STR);
				stmnt.setString(1, table);

				ResultSet resultSet = stmnt.executeQuery();


				// Only the first matching catalog row is reported.
				if (resultSet.next()) {

					String[] values = new String[] {resultSet.getString(1),
							resultSet.getString(2),
							resultSet.getString(3),
							resultSet.getString(4),
							resultSet.getString(5)};
					String text =  String.format(format_str, (Object[]) values);
					if (formatOutput)
						res.addRow(new TQLRow(text));
					else{
						TQLRow row = new TQLRow(values[0]);
						row.addColumn(values[1]);
						row.addColumn(values[2]);
						row.addColumn(values[3]);
						row.addColumn(values[4]);
						res.addRow(row);
					}
				}
			} catch (SQLException e) {
				res.addRow(new TQLRow("Statement failed with following exception:"));
				res.addRow(new TQLRow(e.getMessage()));
			} finally {
				try {
					if (stmnt != null) {
						stmnt.close();
					}
				} catch (SQLException e) { /* just ignore */ }
			}

		}
		return res;
	}

	/**
	 * Sets the session used by the commands
	 * @param session
	 */
	public void setSession(jSession session) {
		// Must be called before the first doIt for init to reuse this session instead of creating
		// one.
		this.session = session;
	}

	public void usage(boolean argcMethod) {
		// true adds the program syntax line before the command list; each line becomes its own
		// result through prepareResult and flushResult.
		if (argcMethod) {
			prepareResult("tql <<-cf propertiesFile (optional)>> <<CMD>> where CMD is one of:");	
			flushResult();
		}
		prepareResult("Commands supported:");
		flushResult();
		prepareResult("\tGETDBNAME <<VOC File name>>");
		flushResult();
		prepareResult("\tCOUNT <<VOC File name>>");
		flushResult();
		prepareResult("\tLIST-ITEM <<File name>> <<WITH clause>>. Column spec not supported, all columns returned");
		flushResult();
		prepareResult("\tCREATE-FILE <<VOC File name>>");
		flushResult();
		prepareResult("\tDELETE-FILE <<VOC File name>>");
		flushResult();
		prepareResult("\tCLEAR-FILE <<VOC File name>>");
		flushResult();
		prepareResult("\tLOCATE-TABLE <<Table Name>> (zOS only)");
		flushResult();
		prepareResult("\tSHOWDICTS <<TYPE= (I|D|PH>> <<ATTRIBUTE= (ALL| Attribute Number to Search>>");
		flushResult();
		prepareResult("\t  <<(STARTSWITH|ENDSWITH|CONTAINS)=\"Search String\">> <<FILE= FileName to log. (In $TAFJ_HOME/log)>>");
		flushResult();
		prepareResult("\tCOPY FROM  <<DICT (optional)>> <<Source Table Name>> TO <<DICT (optional)>> <<Destination Table Name>> <<RecId (optional)>> <<Rename ID (optional)>> <<ALL (needed if no RecId>>");
		flushResult();
		prepareResult("\tCREATE-VIEW <<VOC File Name without F. or FBNK.>,<VOC File Name without F. or FBNK.> | ALL >>");
		flushResult();
		prepareResult("\tDELETE <<VOC File Name>> <<recordname>>");
		flushResult();
	}

	/**
	 * Sets output format "off"
	 */
	public void setFormattingOff() {
		// formatOutput is static, so this turns formatting off for every instance, and nothing
		// turns it back on.
		formatOutput = false;
		
	}

	
	/**
	 * Fetches jdbc table descriptor from the Voc table
	 * @param connection
	 * @param tableName
	 * @return
	 * @throws FileNotFoundException
	 */
	private jTableDescriptor getTableDescriptor(T24JDBCConnection connection, String tableName ) throws FileNotFoundException {

		JDBCSpecific dbspecific = null;

		// With the jBASE driver, a null dialect is passed to the VOC lookup.
		if (!this.driver.equals("com.jbase.jdbc.driver.JBaseJDBCDriver"))
			dbspecific = jedi.getDta().getDBSpecific();
		return session.getDB().getVoc().getVocItem(dbspecific, tableName, connection);
	}

	public void setUpParameters(String key, String value) {
		
	}

	@Override
	public void setUpSession(jSession session) {
		// Sets up the same fields as init, without calling TAFJSystem.init.
		this.session = session;
		this.driver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver");
		this.jedi = session.getDB().getConductor();
		this.zOSMode = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
	}

	@Override
	public List<IDBToolsResult> execute(String[] params) {
		parentConsole.unholdFixedData();
		rows.clear();
		// The parameters are copied into an ArrayList because handlers remove items from argsV,
		// which a fixed-size Arrays.asList view would reject; results are not printed by doIt
		// here.
		TQLResults result = doIt(new String []{}, new ArrayList<String>(Arrays.asList(params)), true);
		if (result!=null) {
			for (TQLRow rrow: result.getRows()) {
				// Each column is prepared as its own result, and flushResult is called once per
				// row.
				for (String rc: rrow.getColumns()) {
					this.prepareResult(rc);
				}
				this.flushResult();
			}
			return rows;
		} else {
			return rows;
		}
	}

	public void setParentConsole(IDBToolsConsole parent) {
		this.parentConsole   = parent;
	}

	public void setVocItems(Stack<jTableDescriptor> vocItems) {
		// Limits later SHOWDICTS scans to these descriptors; null restores the full database scan.
		this.vocItems = vocItems;
		
	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.TQLCommand;
	}
}
