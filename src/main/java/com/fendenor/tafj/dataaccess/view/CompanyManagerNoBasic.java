/*
 * Builds the same mnemonic-to-company map as CompanyManager but reads the tables directly over
 * JDBC, and computes physical names itself instead of calling the company and OPF routines.
 * Initialise stores the connection and dialect helper. loadCompanies then reads each
 * F.MNEMONIC.COMPANY row, uses its record as the key into F.COMPANY, and caches the parsed company
 * record under the mnemonic. getRealFileName strips an F prefix and finds the company record. It
 * then reads the file's F.FILE.CONTROL record and picks the mnemonic field of the company record
 * that matches the file class.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jParser;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class CompanyManagerNoBasic {
	private HashMap<String, jVar> _Companies = new HashMap<String, jVar>(); // company -> record(s) map
	private String _sCurrentCompany = null; // company
	private T24JDBCConnection _conn = null;
	private JDBCSpecific _specific = null;
	private final jSession _session;

	/**
	 * Field position of the file class (INT, CUS, FIN and so on) in an F.FILE.CONTROL record.
	 */
	private final static int EB_FILE_CONTROL_CLASS = 6;

	// field positions in the F.COMPANY record
	private final static int EB_COM_CUSTOMER_MNEMONIC = 19;
	private final static int EB_COM_FINANCIAL_MNE = 65;
	private final static int EB_COM_FINAN_FINAN_MNE = 33;
	private final static int EB_COM_CURRENCY_MNEMONIC = 31;
	private final static int EB_COM_NOSTRO_MNEMONIC = 35;
	private final static int EB_COM_DEFAULT_CUST_MNE = 21;
	private final static int EB_COM_SPCL_CUST_FILE = 22;
	private final static int EB_COM_MNEMONIC = 3;
	private final static int EB_COM_DEFAULT_FINAN_MNE = 26;
	private final static int EB_COM_SPCL_FIN_FILE = 27;

	/**
	 * The session supplies the helper that extracts fields by position from the cached records.
	 */
	protected CompanyManagerNoBasic(jSession session){
		_session = session;
	}


	public void Initialise(T24JDBCConnection _conn, JDBCSpecific _specific, Voc voc) {
		this._conn = _conn;
		this._specific = _specific;
		loadCompanies( voc );
	}

	/**
	 * If F.MNEMONIC.COMPANY has no VOC entry, or the connection reports a non-SQL database, the
	 * map stays empty and getRealFileName throws for every company other than null or a bare F.
	 */
	private void loadCompanies(Voc voc ) {
		Statement stmt = null;

		ResultSet rs = null;

		jTableDescriptor table = null;
		try {
			table = voc.getVocItem( _specific, "F.MNEMONIC.COMPANY", _conn);
		} catch (FileNotFoundException e1) {
			return;
		}
		jTable jTab = new jTable(null, table);

		if (!_conn.isNonSQLDB()) {
			char[] b = null;

			String sql = _specific.getReadClauseWithID(jTab);
			sql += _specific.getSpecialReadAttribut(jTab);
			try {
				stmt = _conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(sql);
				while ( rs.next() ) {
					String key = rs.getString( table.getPrimaryKeyName() );

					b = null;
					b = _specific.read(rs, jTab);
					CharArray ca = new CharArray( b );

					// The mnemonic row's record, rendered as text, is the F.COMPANY key; a missing
					// company leaves a null value under the mnemonic, which getRealFileName treats
					// as unknown.
					jVar record = this.getRecord("F.COMPANY", jVarFactory.get( jParser.parse( ca.getInternal(),ca.getOffset(),ca.length())).toString(), voc);
					_Companies.put(key, record);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				try {
					if (rs != null)	{
						rs.close();
						rs = null;
					}
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Retrieves record from the JDBC database 
	 * @param tableName - name of the table to read from
	 * @param key - key of the record which should be returned if exists.
	 * @param voc
	 * @return the record, or null if not found
	 * @throws SQLException
	 */
	private jVar getRecord(String tableName, String key, Voc voc) throws SQLException {
		// Reads at most the first matching row and returns null when no row matches or the table
		// has no VOC entry; SQL errors reach the caller after the result set and statement are
		// closed.
		jVar retVal = null;
		Statement stmt = null;
		ResultSet rs = null;
		char[] b = null;
		jVar rec = null;

		try {
			stmt = _conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			jTableDescriptor table = null;
			try {
				table = voc.getVocItem( _specific, tableName, _conn);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return null;
			}

			jTable jTab = new jTable(null, table);

			String sql = _specific.getReadClause(jTab );
			// quotes in the key are doubled so it stays a single SQL literal
			sql += " WHERE "+table.getPrimaryKeyName() + " = '"+ String.valueOf(key).replace("'", "''") + "'";
			sql += _specific.getSpecialReadAttribut(jTab);
			rs = stmt.executeQuery(sql);

			if (rs.next()) {
				b = _specific.read(rs, jTab);
				CharArray ca = new CharArray( b );
				rec = jVarFactory.get( jParser.parse( ca.getInternal(),ca.getOffset(),ca.length())); 
				retVal = rec;
			} 
			return retVal;
		} finally {
			if (rs != null)	{
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public String getRealFileName( String fileName, String company, Voc voc) throws UnknownCompanyException {
		String ret = "F." + fileName;
		if (company == null)
			return "F." + fileName;

		if ( company.startsWith("F") ) {
			company = company.substring(1);
			if ( company.length() == 0 )
				return "F." + fileName;
		}

		jVar company_rec;
		// The lookup uses the stripped mnemonic, so the exception carries "BNK" for the input
		// "FBNK".
		if ( (company_rec = _Companies.get(company)) == null ) {
			throw new UnknownCompanyException(company);
		}

		// Get file control record
		jVar controlRec = null;
		String fctrl_filename = null;
		try {
			int idx = -1;
			// Only the part before a $ suffix keys the file-control record, e.g. "ACCOUNT$HIS"
			// uses "ACCOUNT"; a $ at index 0 keeps the whole name.
			idx = fileName.indexOf("$");
			if (idx > 0) fctrl_filename = fileName.substring(0, idx);
			else fctrl_filename = fileName;
			controlRec = getRecord("F.FILE.CONTROL", fctrl_filename, voc);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Without a file-control record, whether from a miss or a caught SQL error, the result
		// stays "F." plus the name.
		if (controlRec != null) {
			String fileClass = _session.jvHelper.get( controlRec, EB_FILE_CONTROL_CLASS, false ).toString();
			String fileMnemo = ""; 
			if ( fileClass.equals("INT")) {
				fileMnemo = "";
			} else if (fileClass.equals("CUS")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_CUSTOMER_MNEMONIC, false ).toString();
			} else if ( fileClass.equals("FIN")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_FINANCIAL_MNE, false ).toString();
			} else if (fileClass.equals("FTF")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_FINAN_FINAN_MNE, false ).toString();
			} else if (fileClass.equals("CCY")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_CURRENCY_MNEMONIC, false ).toString();
			} else if (fileClass.equals("NOS")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_NOSTRO_MNEMONIC, false ).toString();
			} else if ( fileClass.equals("CST")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_DEFAULT_CUST_MNE, false ).toString();
				if ( _session.jvHelper.get( company_rec, EB_COM_SPCL_CUST_FILE, false ).length() > 0 ) {
					System.err.println("******** Unsuported situation for jField*******");
					// Not implemented
					// Field for special customer mnemonic has value
				}

			} else if ( fileClass.equals("FTD")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_DEFAULT_FINAN_MNE, false ).toString();

				if ( _session.jvHelper.get( company_rec, EB_COM_SPCL_FIN_FILE, false ).length() > 0 ) {
					System.err.println("******** Unsuported situation for jField*******");
					// Not implemented
					// Field for special default financial mnemonic has value
				}

			} else if ( fileClass.equals("FRP")) {
				fileMnemo =  _session.jvHelper.get( company_rec, EB_COM_MNEMONIC, false ).toString();
			}


			// Example: class FIN with field 65 holding "XYZ" turns "ACCOUNT$HIS" into
			// "FXYZ.ACCOUNT$HIS"; INT or an unrecognised class leaves the mnemonic empty and gives
			// "F.ACCOUNT$HIS".
			ret = "F" + fileMnemo + "." + fileName;
		}

		return ret;
	}
}
