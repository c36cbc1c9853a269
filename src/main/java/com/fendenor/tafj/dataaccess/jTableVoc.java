/*
 * Reads and writes VOC entries, adding VOC bookkeeping around the base table's flagged read and
 * write. A read fetches the record, then looks up the TAFJ_VOC ISBLOB column for the same RECID,
 * through the database-specific accessor on non-SQL databases and a prepared SELECT otherwise. An
 * 'F' record whose ISBLOB is not the DIRECTORY type then gets the element id in field 2. A write
 * first makes sure a VOC element exists, creating a DIRECTORY one numbered from TAFJ_VOC_SEQ if
 * needed. It then writes the record and copies its fields 2 and 3 into the VOC row, setting ISBLOB
 * to D.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class jTableVoc extends jTable {

    public jTableVoc(jSession session, Object tableDescriptor, jTableDescriptor tableDescItem, TableType type, boolean canUseTafjCache, boolean isTransactionStarted) {
        super(session, tableDescriptor, tableDescItem, type, canUseTafjCache, isTransactionStarted);
    }

    @Override
    public CharArray read(String id, String mutexPrefix) throws SQLException {
    	Object keyPrefix = null;

		// The record is read before the ISBLOB lookup, and a null or empty result leaves it
		// untouched by the field-2 rewrite below.
		CharArray ret = super.readWithFlags(super.tableDescItem, id, 1, false, mutexPrefix);
		
        PreparedStatement ps = null;
        ResultSet rs = null;
		String isBlob = null;
		try {
            T24JDBCConnection connection = this._session.getDB().getConductor().getConnection();
            if (connection.isNonSQLDB()) {
            	isBlob = connection.getDbSpecific().getColumnValue(connection, "TAFJ_VOC", "ISBLOB", "_id", id);
            } else {
                ps = connection.prepareStatement("SELECT ISBLOB FROM TAFJ_VOC WHERE RECID = ?");
                ps.setString(1, id);
                rs = ps.executeQuery();
                if (rs.next()) {
                    isBlob = rs.getString("ISBLOB");
                }
            }
		} catch (Exception e) {
			// Lookup failures are only logged and leave isBlob null, which never equals the
			// DIRECTORY string, so an 'F' record still gets field 2 set to the id.
			logger.error("ERROR retrieving ISBLOB column on VOC for element {}", id, e);
		} finally {
			// The result set is closed before its statement; either may be null when the non-SQL
			// path or an early failure skipped them.
			if ( rs != null )	rs.close();
			if ( ps != null ) 	ps.close();
		}
			
        // 'F' entries not stored as a directory get field 2 set to the element id
        if (ret != null && ret.length() > 0 && ret.charAt(0) == 'F' && ! TableType.valueOf(TableType.DIRECTORY.name()).toString().equals(isBlob)) {
        	// The record is turned into a jVar so field 2 can be replaced, then turned back into
        	// the returned char array.
        	jVar jv = jVarFactory.get(ret);
        	jv.set(2, 0, 0, id, null);
        	ret = jv.toCharArray();
        }

        return ret;
    }

    @Override
    public int write(jVar dynArrayJV, String id, int lockMode, boolean lockMutex) throws SQLException, jTableParseException {
		T24JDBCConnection connection = null;
		DataAccessExecutor dae = this._session.getDB().getConductor().getDta();
		try {
			// A FileNotFoundException from this lookup means no VOC item exists yet for id, and
			// the catch block creates one.
			this._session.getDB().getVoc().getVocItem(dae.getDBSpecific(), id, dae.getConnection());
		} catch (FileNotFoundException e) {
			// In case the VOC item doesn't exist, insert a line in the VOC
			jTableDescriptor tableDesc = new jTableDescriptor(dae.getDBSpecific());
			tableDesc.setRecId(id);
			tableDesc.setType(TableType.DIRECTORY);
			UniqueIdParams uniqueIdParams = new UniqueIdParams("TAFJ_VOC_SEQ", 1, 0, 0);
			uniqueIdParams.setCycleSequence(true);
			// The new table id is the next TAFJ_VOC_SEQ unique id, converted to an int through a
			// jVar.
			int seq = jVarFactory.get(dae.getDBSpecific().getUniqueId(dae.getConnection(), uniqueIdParams)).toInt();
			tableDesc.set_TableId(seq);
			VocParams vocParams = new VocParams(null, null);
			// The flag passed is the inverse of whether the executor already has a transaction
			// started.
			this._session.getDB().getVoc().createVocElement(dae.getDBSpecific(), tableDesc, this._session.getDB().getConductor().getConnection(), !dae.isTransactionStarted(), vocParams);
		}
		
        // The record is written only after the VOC row is known to exist, so the UPDATE below has
        // a row to match.
        int ret = super.writeWithFlags(dynArrayJV, id, lockMode, 10, false);

        /*
         * Store the file location (field 2 of the record) and the dictionary
         * location (field 3) in the ORCLFILENAME and ORCLDICTNAME columns of the VOC.
         */
        
        String recordTABLEA = this._session.jvHelper.get(dynArrayJV, 2, false).toString();
        // An empty field 2 skips the column update, leaving ORCLFILENAME, ORCLDICTNAME and ISBLOB
        // as they were.
        if (recordTABLEA.length() > 0) {
        	File vocFile = null;

        	Object vocFileObject = null;
        	// Values starting with '.' or holding no path separator are resolved against the
        	// current runtime directory, while "a/b" or "a\b" is used as given. The UPDATE still
        	// stores the raw field 2 text, not this resolved path.
        	if (recordTABLEA.startsWith(".")) {
        		vocFile = new File(
        					TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"),
        					recordTABLEA
        				);
        	} else if (recordTABLEA.indexOf('/') >= 0 || recordTABLEA.indexOf('\\') >= 0) {
        		vocFile = new File(recordTABLEA);
        	} else {
        		vocFile = new File(
        					TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"),
        					recordTABLEA
        				);
        	}
        	if (vocFile != null) {
        		PreparedStatement ps = null;
                try {
                    connection = this._session.getDB().getConductor().getConnection();
                    ps = connection.prepareStatement("UPDATE TAFJ_VOC SET ORCLFILENAME = ?, ORCLDICTNAME = ?, ISBLOB = ? WHERE RECID=?");
                    ps.setString(1, recordTABLEA);
                    ps.setString(2, this._session.jvHelper.get(dynArrayJV, 3, false).toString());
                    ps.setString(3, "D");
                    ps.setString(4, id);
                    ps.executeUpdate();
                    // Commits only when no transaction is open. Errors are logged, not rethrown,
                    // so the write's own result is still returned.
                    if (! connection.isTransactionStarted())
                    	connection.commit();
                } catch (Exception e) {
                    logger.error("ERROR", e);
                } finally {
                    if( ps != null ) ps.close();
                }
        	}
        }
        
        return ret;
    }
}
