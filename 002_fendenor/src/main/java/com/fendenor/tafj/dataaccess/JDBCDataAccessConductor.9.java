package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem {
    static final Logger logger = LoggerFactory.getLogger("DATABASE");

    protected String userName = null;
    protected String driver = null;
    protected final DataAccessExecutor dta;

    protected final jSession _session;

    @Override
    public T24JDBCConnection getConnection() {
        return dta.getConnection();
    }

    @Override
    public T24JDBCConnection getConnection(boolean forceReset) {
        return dta.getConnection(forceReset);
    }

    public boolean resetConnection() {
        return dta.resetConnection();
    }

    @Override
    public String getDriver() {
        return driver;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isTransactionStarted() {
        // A session running without a database never reports an open transaction.
        if (_session.isRunWithoutDatabase())
            return false;

        if (dta != null)
            return dta.isTransactionStarted();
        return false;
    }

    @Override
    public DataAccessExecutor getDta() {
        return this.dta;
    }

    @Override
    public boolean isConnected() {
        return dta.isConnected();
    }

    /**
     * Returns true only when the STANDARD.SELECTION record for the table has a value ending in "R"
     * at field 6, value 1, subvalue 1. Any open, read or parse failure yields false rather than an
     * exception.
     */
    private boolean CheckIsRightjustifiedTable(String tablename) {
        jVar filevar = jVarFactory.get("F.STANDARD.SELECTION");

        jVar ttNameDict = jVarFactory.get();
        jVar table = jVarFactory.get();
        jVar voc;
        voc = jVarFactory.get();

        try {
            String nativeTableDetails = tablename;
            // Reduces a native table name to its application part. Text up to the first '.' is
            // dropped, then everything from '$' on. For example "FBNK.CUSTOMER$HIS" becomes
            // "CUSTOMER". A name with no '.' (or one starting with '.') is used unchanged.
            int tablesuffixpos1 = nativeTableDetails.indexOf(".");
            if (tablesuffixpos1 > 0) {
                nativeTableDetails = tablename.substring(tablesuffixpos1 + 1);
                int tablesuffixpos2 = nativeTableDetails.indexOf("$");
                if (tablesuffixpos2 > 0)
                    nativeTableDetails = nativeTableDetails.substring(0, tablesuffixpos2);
            }
            int ret1 = open(voc, filevar, ttNameDict, voc);
            switch (ret1) {
            case 0: {
                // The F.STANDARD.SELECTION record is keyed by the reduced name, not the full table
                // name.
                int ret2 = read(table, ttNameDict, jVarFactory.get(nativeTableDetails), voc);
                switch (ret2) {
                case 0: {
                    if (_session.jvHelper.EXTRACT(table, 6, 1, 1).toString().endsWith("R"))
                        return true;
                    else
                        return false;
                }
                default:
                    return false;
                }
            }
            default:
                return false;
            }
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the event (commit capture) flags of the table's VOC entry
     * according to the given mode and stores the updated entry.
     *
     * @param tableName
     */
	@Override
	public String UpdateCommitCapture(String tableName, String updateStatement) {
		// Returns null on success, otherwise the message of the exception that stopped the update.
		String errorCode = null;
		VocParams vocParams;
		try {
			T24JDBCConnection con = _session.getDB().getConductor().getConnection();
			jTableDescriptor td = _session.getDB().getVoc().getVocItem(con.getDbSpecific(), tableName, con);
			// "U" enables events, "Y" enables both events and delete events, and any other value
			// disables events. The mode string is also stored in the VOC parameters.
			if (updateStatement.equals("U")) {
				td.dfSetEventEnabled(true);
			} else if (updateStatement.equals("Y")) {
				td.dfSetEventEnabled(true);
				td.dfSetDeleteEventEnabled(true);
			} else
				td.dfSetEventEnabled(false);

			String tschema = td.getSchema();
			String tdatabase = td.getDatabase();
			vocParams = new VocParams(tdatabase, tschema, updateStatement);
			// The descriptor flags only take effect once the VOC element is written back here.
			_session.getDB().getVoc().updateVocElement(con.getDbSpecific(), td, con, true, vocParams);
		} catch (Exception e) {
			errorCode = e.getMessage();
		}
		return errorCode;
	}

    private int writeRecords(jTable table, String recordId, jVar data) throws SQLException, jTableParseException {

        int WRITEs = 0;
        boolean insertOnly = false;
        // Insert-only mode is considered only when the database lock manager is in use on a
        // consistent connection. Otherwise the write always takes the general path.
        if ( dta.isDatabaseLockManager() && _session.getIsConsistentConnection() ) {
            // The tag joins table and id with '*', e.g. "F.CUSTOMER*100234".
            String uniqueTag = table.getTableName() + "*" + recordId;
            insertOnly = dta.checkRecordIsNonExisting(uniqueTag);
        }

        // records known not to exist yet are written in insert-only mode
        if (insertOnly) {
            WRITEs = table.write(data, recordId,
                    1, true);
        } else {
            WRITEs = table.write(data, recordId,
                    0, false);
        }
        return WRITEs;

    }

    /**
     * This method executes the EXECUTE SELECT statement on UD files
     */
    private jSelectList executeUDWithConditions(JQLtoSQLResult jqlToSQLResult, String fileName) {

        jSelectList udUnselectedResults = new jSelectList();
        try {
            List<String> JQLFields = null;
            String fColumnName = "RECID";
            String SUBSTRINGS = "tafjsubstrings";
            jVar udSelectTarget = jVarFactory.get();
            JQLFields = new ArrayList<String>();
            jVar udFileTarget = jVarFactory.get();
            jVar fileName_JVAR = jVarFactory.get(fileName);
            open(null, fileName_JVAR, udFileTarget, null);
            select(udFileTarget, udSelectTarget, null);
            String finalSQLStatement = jqlToSQLResult.getPropertyS("SQLStatement");
            // Everything from " FROM " onward is kept, so conditions are read from the FROM and
            // WHERE part. The statement must contain " FROM ", otherwise substring throws and an
            // empty list is returned.
            String tableName = finalSQLStatement.substring(finalSQLStatement.indexOf(" FROM "));
            List<String> sqlTokens = new ArrayList<String>();
            // Conditions are split only on lowercase " and ". Without it, the whole tail is
            // treated as one token.
            if (tableName.indexOf(" and ") > 0)
                Collections.addAll(sqlTokens, tableName.split(" and "));

            if (sqlTokens.size() == 0) {
                sqlTokens.add(tableName);
            }
            for (String token : sqlTokens) {
                // Only tokens holding a bind placeholder produce a field. Their order must match
                // the order of JQLValue, which is indexed by fieldCounter below.
                if (token.indexOf("?") > 0) {
                    int indexSUBSTRINGS = token.indexOf(SUBSTRINGS);
                    String fieldName = "";
                    if (indexSUBSTRINGS > 0) {
                        fieldName = token.substring(indexSUBSTRINGS, token.indexOf(")") + 1).replace("(", "")
                                .replace(")", "").replace("'", "");
                    } else {
                        fieldName = token.replace("(", "")
                                        .replace(")", "");
                        // For a plain RECID condition the operator is what sits between "RECID"
                        // and "?". For example "RECID LIKE ?" gives "LIKE", and "RECID <> ?" gives
                        // "<>".
                        fieldName = fieldName.substring(fieldName.indexOf(fColumnName) + fColumnName.length(),
                                fieldName.indexOf("?")).trim();
                    }

                    JQLFields.add(fieldName);

                }
            }

            // Starts from every id in the UD file. Each condition then narrows the list in turn.
            udUnselectedResults = udSelectTarget.getSelectList();

            int fieldCounter = -1;
            for (String arg : JQLFields) {
                String EXECUTE_ARGUMENT = "";
                String fieldNameOrRegex = null;
                fieldCounter++;
                // Backslashes are removed from the bound value before it is compared or matched.
                EXECUTE_ARGUMENT = jqlToSQLResult.JQLValue.elementAt(fieldCounter).replace("\\", "");
                switch (arg) {
                case "LIKE":
                    // SQL '%' wildcards are turned into "..." so the value can be used as a
                    // MATCHES pattern.
                    fieldNameOrRegex = EXECUTE_ARGUMENT.replace(
                    Character.toString('%'), "...");
                    udUnselectedResults = refineUDResults(udUnselectedResults, "C", fieldNameOrRegex);
                    break;
                case "NOT LIKE":
                    fieldNameOrRegex = EXECUTE_ARGUMENT.replace(Character.toString('%'),
                    "...");
                    udUnselectedResults = refineUDResults(udUnselectedResults, "UC", fieldNameOrRegex);
                    break;
                case "=":
                    fieldNameOrRegex = EXECUTE_ARGUMENT;
                    udUnselectedResults = refineUDResults(udUnselectedResults, "EQ", fieldNameOrRegex);
                    break;
                case "!=":
                case "<>":
                    fieldNameOrRegex = EXECUTE_ARGUMENT;
                    udUnselectedResults = refineUDResults(udUnselectedResults, "NE", fieldNameOrRegex);
                    break;
            default:
                // A substrings field is passed on as the mode itself, and refineUDResults parses
                // it as a comma-separated spec. Operators not listed here leave the list
                // unchanged.
                if (arg.startsWith(SUBSTRINGS)) {
                    udUnselectedResults = refineUDResults(udUnselectedResults,
                            arg, EXECUTE_ARGUMENT);
                }

                break;
            }
            }

        }catch (Exception e){
            // On failure the list built so far is returned, possibly unfiltered or empty.
            logger.error("Error occured during EXECUTE SELECT on an UD file - SQL {}", jqlToSQLResult.getPropertyS("SQLStatement") , e);
        }
        return udUnselectedResults;
    }

    /**
     * Filters the select list by the given mode: matches (C), does not match (UC),
     * equal (EQ), not equal (NE), or a field value given as a comma-separated spec
     */
    private jSelectList refineUDResults(jSelectList selectList, String MODE, String fieldNameOrRegex) {
        jSelectList finalList = new jSelectList();
        for (Iterator iterator = selectList.iterator(); iterator.hasNext();) {
            String id = (String) iterator.next();
            switch (MODE) {
                case "C":
                    // Uses pattern matching, so "..." matches any run of characters.
                    if (_session.getFunctions().MATCHES(jVarFactory.get(id), jVarFactory.get(fieldNameOrRegex)).toBoolean())
                        finalList.put(id);
                    break;
                case "UC":
                    if (!_session.getFunctions().MATCHES(jVarFactory.get(id), jVarFactory.get(fieldNameOrRegex)).toBoolean())
                        finalList.put(id);
                    break;
                case "EQ":
                    if (id.equals(fieldNameOrRegex))
                        finalList.put(id);
                    break;
                case "NE":
                    if (!id.equals(fieldNameOrRegex))
                        finalList.put(id);
                    break;
                default:
                    // The spec must have at least three comma-separated parts. Parts 1 and 2 are
                    // the arguments to fGet, and the id is kept when the extracted value equals
                    // the given value exactly.
                    String[] parser = MODE.split(",");
                    if (_session.jvHelper.fGet(jVarFactory.get(id), parser[1].trim(), parser[2].trim()).equals(fieldNameOrRegex))
                        finalList.put(id);
                    break;
            }
        }
        return finalList;
    }

    /**
     * Index creation runs outside any transaction. Each statement's failure is logged and skipped
     * so the rest still run. The result is always true, whatever the table type or outcome.
     */
    private boolean createIndexStatmentsForDESTables(TableType tableType, String tableName) {
        if (TableType.DES_EVENTS == tableType) {
            List <String> createIndexList = dta.getDBSpecific().getIndexStatementsForDESTables(tableName);
            for (String indexStatement : createIndexList){
                try {
                    logger.info("Creating index for DES table : {} ",  indexStatement);
                    dta.executeNonTransactionalSQL(indexStatement);
                } catch (Exception e) {
                    logger.error("Error creating index for DES table : {}", indexStatement, e );
                }

            }
        }

        return true;
    }
}
