package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jParser;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import com.fendenor.tafj.logging.TAFJCommonLogging;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

/**
 * Reads the F.STANDARD.SELECTION record of an application and turns each of its field definitions
 * into a FieldInfo for view creation. The two static counters are shared across all instances and
 * are never reset here.
 */
public class StandardSelectionHandler implements TAFJCommonLogging {

	/**
	 * field management
	 */
	public static int BadFieldCount = 0;
	public static int IFieldCount = 0;

	/**
	 * Table based on which fields list is to be populated
	 */
	private String _sNewFile = null;
	private jVar _rNew = null;
	private T24JDBCConnection _conn = null;
	private final JDBCSpecific _specific;
	private CompanyManagerNoBasic cm = null;
	/**
	 * EXITV style set off character inside search string as vm
	 */
	private String searchStrm = null;
	private String searchStrQuotes = null;
	/**
	 * EXITV style set off character inside search string as sm
	 */
	private String searchStrs = null;
	private final jSession _session;
	private String sApplication = null;
	// right Justification of field 
	private boolean bRightJustified = false;

	private static final String FieldLengthExceeds = "Column length exceeds 30 chars";
	private static final int maxFieldLength = 30;
	/**
	 * Read once when the class loads, so a change to the property needs a restart; only Oracle
	 * views check it.
	 */
	private static final boolean bFieldLengthCheck = !Boolean.valueOf(TAFJSystem.getInstance()
			.getProperty(TAFJPropertyDefinition.JDBC_ORACLE_IGNORE_FIELD_LENGTH_CHECK));

	public StandardSelectionHandler(jSession session, T24JDBCConnection conn,
	String sNewFile,
	jVar rNew,
	JDBCSpecific specific, boolean is11R2Oracle) {

		_conn = conn;
		_specific = specific;
		_session = session;
		if (sNewFile != null) {
			// Strip the prefix up to the first dot and any "$" suffix
			if (sNewFile.startsWith("F")) {
				// A name starting with "F" loses everything up to and including its first dot, so
				// "FBNK.ACCOUNT" becomes "ACCOUNT"; with no dot, indexOf gives -1 and the name is
				// kept whole.
				sNewFile = sNewFile.substring(sNewFile.indexOf(".") + 1);
			}
			int i = -1;
			// The cut at "$" applies only when it sits past index 1, so a name such as
			// "ACCOUNT$HIS" becomes "ACCOUNT" while a "$" at index 0 or 1 is kept.
			if ((i = (sNewFile.indexOf("$"))) > 1) {
				sNewFile = sNewFile.substring(0, i);
			}
		}
		_sNewFile = sNewFile;
		_rNew = rNew;
		// The markers searched in catalog rows depend on how each database quotes the attribute
		// values; DB2, SQL Server and Oracle 11R2 use double quotes, every other database single
		// quotes.
		if (_specific instanceof DB2Specific) {
			searchStrm = "m=\"";// the double quote in this case will terminate
								// the view definition in a specific way
			searchStrQuotes = "\"";
			searchStrs = "s=\"";
		} else if (_specific instanceof OracleSpecific && is11R2Oracle) {
			searchStrm = "m=\"";// the double quote in this case will terminate
								// the view definition in a specific way
			searchStrQuotes = "\"";
			searchStrs = "s=\"";
		} else if (_specific instanceof SqlServerSpecific) {
			searchStrm = "m=\"";// the double quote in this case will terminate
								// the view definition in a specific way
			searchStrQuotes = "\"";
			searchStrs = "s=\"";
		} else {
			searchStrm = "m='";// the single quote in this case will split the
								// definition by closing the view definition
			searchStrQuotes = "'";
			searchStrs = "s='";
		}
	}

	protected Connection getConnection() {
		return _conn;
	}

	/**
	 * Extract the field definition to read
	 * 
	 * @param fl
	 *            field list to fill, created when null
	 * @param joinTbl
	 *            tables of the from clause, null when no join is built
	 * @param sApplication
	 *            application to read, defaults to the handler's application
	 * @param sOneField
	 *            single field to resolve, or null for all fields
	 * @param voc
	 *            vocabule to identify tables according to parent company code
	 */
	public FieldList getFields(FieldList fl, FromClauseList joinTbl, String sApplication, String sOneField, Voc voc) {

		boolean bSepFields = TAFJSystem.getInstance().getProperty("temn.tafj.views.usr.fields", true);
		boolean bJoinFlag = (joinTbl == null ? false : true);
		if (fl != null)
			fl.setJoinTable(false);
		Vector fieldNames = new Vector();
		Vector fieldTypes = new Vector();
		Vector fieldDefs = new Vector();
		Vector conversionR = new Vector();
		Vector tag4s = new Vector();
		Vector displayFormat = new Vector();
		Vector isMV = new Vector();
		Vector isLang = new Vector();
		Statement stmt = null;
		if (sApplication == null) {
			// then _sNewFile is the application
			sApplication = _sNewFile;
		}
		boolean isHistory = false;
		if (sApplication.endsWith("$HIS"))
			isHistory = true;
		String sTmpApplication = jSystem.getApplicationNameFromJ4FileName(sApplication);
		try {

			fieldNames.clear();
			fieldTypes.clear();
			fieldDefs.clear();
			conversionR.clear();
			tag4s.clear();
			displayFormat.clear();
			isMV.clear();
			isLang.clear();

			// The record is cloned so the later work on pgmSource never changes the caller's
			// record.
			jVar pgmSource = _rNew != null ? (jVar) _rNew.clone() : null;
			String standardSelection = "F.STANDARD.SELECTION";

			// The record passed to the constructor is used only when the requested application is
			// the handler's own; any other application is read again from F.STANDARD.SELECTION.
			if (pgmSource == null || _sNewFile == null || !_sNewFile.equals(sTmpApplication)) {
				jTableDescriptor tableDesc = getTableDescriptor(standardSelection, voc);

				boolean bIsNoSQLDB = _conn.isNonSQLDB();
				jTable table = new jTable(null, tableDesc);

				char[] datasetAsChar = null;

				if (bIsNoSQLDB) {
					datasetAsChar = _specific.readNonSQL(_conn.getDbSpecific().readRecordsEQ(_conn,
							table.getTableName(), "_id", sTmpApplication), standardSelection);
				} else if (table != null && table.getTableName() != null) {
					ResultSet rs = null;
					String sqlCommand = _specific.getReadClause(table);
					// Single quotes in the key are doubled so that a name holding a quote still
					// gives a valid SQL literal.
					sqlCommand += " WHERE " + tableDesc.getPrimaryKeyName() + "='"
							+ String.valueOf(sTmpApplication).replace("'", "''") + "'";
					sqlCommand += _specific.getSpecialReadAttribut(table);
					stmt = _conn.createStatement();
					rs = stmt.executeQuery(sqlCommand);
					if (rs.next()) {
						datasetAsChar = _specific.read(rs, table);
					}
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (SQLException ex) {
					}
				}

				if (datasetAsChar != null) {
					jVar source = jVarFactory.get((tableDesc.getType() == TableType.TWO_COLUMN_JSON) ? new CharArray(
							datasetAsChar) : jParser.parse(datasetAsChar, 0, datasetAsChar.length));

					pgmSource = jVarFactory.get();
					// The record is spread over a 25-element dimensioned array, the same layout
					// Basic code gets from a dimensioned read, so tags 1 to 25 are addressed by
					// index below.
					pgmSource.aDim(new int[] { 25 }); // to match read() of
														// Basic
					for (int j = 1; j <= 25; j++) {
						pgmSource.aGet(new int[] { j }).set(_session.jvHelper.get(source, j, false));
					}
				}
			}

			if (pgmSource == null) {
				return null;
			}

			if (pgmSource != null && pgmSource.isNull()) {
				return null;
			}

			/**
			 * fields extractor Extract tags from F.STANDARD.SELECTION
			 **/
			extractTagsGroup(pgmSource, new int[] { 1, 2, 3, 4, 5, 6, 10, 11 }, new Vector[] { fieldNames, fieldTypes,
					fieldDefs, conversionR, tag4s, displayFormat, isMV, isLang }, false);

			/**
			 * user fields extractor Extract tags from F.STANDARD.SELECTION,
			 * this chunck runs only if views.usr.fields is enabled or undefined
			 **/
			if (bSepFields) {
				// The user fields keep the same target vectors but a different tag order; tag 17
				// drives the count and fills the definitions, so the row count comes from the
				// definitions rather than the names.
				extractTagsGroup(pgmSource, new int[] { 17, 15, 16, 18, 19, 20, 24, 25 }, new Vector[] { fieldDefs,
						fieldNames, fieldTypes, conversionR, tag4s, displayFormat, isMV, isLang }, false);
			}

			/**
			 * history fields generator this chunck runs only if
			 * sApplication.endsWith("$HIS")
			 **/
			if (isHistory) {
				/**
				 * Add fields to check for HISTORY.ID and HISTORY.NUMBER
				 */
				fieldNames.add("HISTORY.ID");
				fieldTypes.add("I");
				fieldDefs.add("FIELD(@ID,';', 1)");
				fieldNames.add("HISTORY.NUMBER");
				fieldTypes.add("I");
				fieldDefs.add("FIELD(@ID,';', 2)");
			}

			int nbFields = fieldTypes.size();

			if (fl == null)
				fl = new FieldList(nbFields);

			// Names, types and definitions must line up entry by entry; when the counts differ no
			// field is built and only the printed message shows it.
			if (nbFields != fieldDefs.size()) {
				System.out.println("Error while scanning ! " + nbFields + " <> " + fieldDefs.size());
			} else {
				boolean bNotFound = false;
				// store query parts
				for (int i = 0; i < nbFields && !bNotFound; i++) {
					try {
						String sE = null;
						String sDisplayFormat = "";
						String fmvf = "";// multi value flag
						String flag = "";// language flag
						String fieldname = (String) fieldNames.get(i);
						String fType = (String) fieldTypes.get(i);

						// When a single field is requested, every other entry is skipped and the
						// loop stops after the first match.
						if (sOneField != null && !fieldname.equals(sOneField)) {
							continue;
						}

						sE = ((String) fieldDefs.get(i)).replace(ConstantsBasic.sSM, "");
						String cnvr = "";
						// The secondary vectors may be shorter than the names vector; a missing
						// entry simply leaves the empty default.
						try {
							cnvr = (String) conversionR.get(i);
						} catch (Exception ex) {
						}
						try {
							sDisplayFormat = (String) displayFormat.get(i);
						} catch (Exception ex) {
						}
						try {
							fmvf = (String) isMV.get(i);
						} catch (Exception ex) {
						}
						try {
							flag = (String) isLang.get(i);
						} catch (Exception ex) {
						}
						FieldInfo fi = null;

						if (fType.equals("D")) {
							// The right justification of the whole handler follows the display
							// format of the @ID entry; an "R" anywhere in that format turns it on.
							if ("@ID".equals(fieldname)) {
								setRightJustified(false);
								if (sDisplayFormat.contains("R")) {
									setRightJustified(true);
								}

							}

							// LOCAL.REF is expanded into its separate local fields when a join is
							// being built; otherwise it stays a plain D field.
							if (!fieldname.equals("@ID") && (!bJoinFlag || !fieldname.equals("LOCAL.REF"))) {
								// A D field whose name is already in the list is skipped, so the
								// first definition wins.
								if (!fl.contains(new DField(fieldname, joinTbl, sApplication, _specific, _conn))) {
									fi = new DField(fieldname, joinTbl, sApplication, _specific, _conn);
									fi.isMV = fmvf.equals("M");
									fi.setConversionRoutine(cnvr);
									fi.setDisplayFormat(sDisplayFormat);
									fi.isLanguageField = flag.equals("Y");
								}
							} else if (fieldname.equals("LOCAL.REF")) {
								insertLocalRef(sTmpApplication, fl, sE, sApplication, joinTbl, voc);
							}
						} else if (bJoinFlag) {
							/*
							 * ENQ.TRANS subroutine calls are converted into J fields. Example is:
							 * LC.BILL.TYPE	I	LC.ENQ=SUBR("ENQ.TRANS",11,"AC",95,LC.BILL.TYPE)	
							 * LC.BILL.CODE	I	LC.ENQ=SUBR("ENQ.TRANS",11,"AC",20,LC.BILL.CODE)	
							 * LC.BILL.LC	I	LC.ENQ=SUBR("ENQ.TRANS",11,"LC",20,LC.BILL.CODE)
							 */
							if (fType.equals("I")
									&& (sE.trim().startsWith("SUBR(\"ENQ.TRANS") || sE.trim().startsWith("SUBR('ENQ.TRANS"))) {
								// convertToJField returns null when the call cannot be parsed,
								// which leaves a J field with a null definition.
								sE = convertToJField(sE);
								fType = "J";
							}

							if (fType.equals("I")) {
								IFieldCount++;
								fi = new IField(fieldname, fl, joinTbl, sApplication, _specific);
							} else if (fType.equals("J")) {
								fi = new JField(fieldname, fl, joinTbl, sApplication, _specific);
								fl.setJoinTable(true);
							} else if (fType.equals("P")) {
								fi = new PField(fieldname, fl, joinTbl, sApplication, _specific);
								fi.isMV = fmvf.equals("M");
							} else {
								fi = new UnknowField(fieldname, fType);
							}
						}
						if (fi != null && !(fi instanceof UnknowField)) {
							fi.setDefinition(sE);
							if (bJoinFlag) {
								if (!fi.parseDefinition(this, _conn, voc)) {
									String sErr = fi.getLastErrorDesc();
									if (sErr == null) {
										sErr = "Unhandled definition : " + sE;
									}
									fi.setBadField(sErr);
									fi.extractStatement = sE;
									BadFieldCount++;
								}

								// Oracle identifiers are limited to 30 characters; multi-value
								// fields also need room for the attribute number and one
								// separator, e.g. a 27-char name with attribute 12 gives 27+2+1 =
								// 30, still allowed.
								if (_specific instanceof OracleSpecific && bFieldLengthCheck) {
									if (fieldname.length() > maxFieldLength
											|| (fi.isMV && (fieldname + fi.attributeNumber).length() + 1 > maxFieldLength)) {
										fi.setBadField(FieldLengthExceeds);
									}
								}
							} else {
								// Without a join the definition of a D field is expected to be a
								// plain attribute number; a non-numeric one throws and only that
								// field is logged and dropped.
								fi.attributeNumber = Integer.parseInt(fi.getDefinition());
							}
							try {
								// Add failures are ignored so one rejected field does not stop the
								// remaining ones.
								fl.add(fi);
							} catch (Exception ex) {
							}
						}
					} catch (Exception ex) {
						dbimportLogger.error("Exception in getFields() - Application : {}", sApplication, ex);
					}

					if (sOneField != null) {
						break;
					}
				}
			}
		} catch (Exception ex) {
			dbimportLogger.error("Exception in getFields() - Application : {}", sApplication, ex);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}

		if (fl == null)
			return null;

		// resolve field references in the special fields, repeating while
		// statements keep changing
		boolean bRetry;

		int iRestart = 0;
		// Special fields can refer to other special fields, so the replacement is repeated until
		// no statement changes; each pass replaces at most one reference per field.
		do {
			bRetry = false;
			// enumerate all fields in this object
			for (FieldInfo fie : (FieldList) fl.clone()) {
				if (fie instanceof SpecialField) {
					String ss = null;

					try {
						ss = replaceFieldNames(fie, fl, joinTbl, voc);
					} catch (UnresolvedFieldNameException e1) {
						// In single-field mode a missing reference is loaded by a recursive call
						// for just that field, then the replacement is tried once more.
						if (sOneField != null) {
							String fieldname = e1.getFieldName();
							dbimportLogger.debug("Missing field: " + fieldname);

							// A field that refers to itself can never resolve, so it is marked bad
							// to end the recursion.
							if (fieldname.equals(sOneField)) {
								fie.setBadField(sApplication + " : " + e1.getMessage());
								bRetry = false;
							} else {
								getFields(fl, joinTbl, sApplication, fieldname, voc);

								iRestart = 1;

								try {
									ss = replaceFieldNames(fie, fl, joinTbl, voc);
								} catch (Exception e2) {
									fie.setBadField(sApplication + " : " + e2.getMessage());
								}

							}
						} else {
							fie.setBadField(sApplication + " : " + e1.getMessage());
						}
					} catch (Exception e1) {
						fie.setBadField(sApplication + " : " + e1.getMessage());
					}

					if (ss != null && !ss.equals(fie.extractStatement)) {
						// Repeating is done only when all fields are processed; single-field calls
						// make one pass.
						bRetry = sOneField == null;
						fie.extractStatement = ss;
					}

				}

				// After a field was loaded recursively the pass ends at once, since fl changed.
				if (iRestart != 0) {
					break;
				}
			}
		} while (bRetry);
		return fl;
	}

	/**
	 * Turns SUBR("ENQ.TRANS",n,"FILE",out,key) into out>FILE>key, dropping the first argument and
	 * an "F." prefix; e.g. SUBR("ENQ.TRANS",11,"AC",95,LC.BILL.TYPE) gives 95>AC>LC.BILL.TYPE.
	 * Returns null when any comma or the closing bracket is missing.
	 */
	private String convertToJField(String str) {
		int pos, pos_ENQ = str.indexOf("ENQ.TRANS");
		StringBuffer sbuf = new StringBuffer();
		String output, cmd, filename;
		if (pos_ENQ > 0) {
			pos = str.indexOf(',', pos_ENQ);
			if (pos > 0)
				pos = str.indexOf(',', pos + 1);
			if (pos > 0) {
				// skip first argument
				str = str.substring(pos + 1);
				// get the file name
				pos = str.indexOf(',');
				if (pos > 0) {
					filename = str.substring(0, pos);
					str = str.substring(pos + 1);
					// extract the filename
					filename = filename.replace("\"", "");
					filename = filename.replace("'", "");
					filename = filename.trim();
					if (filename.startsWith("F.")) {
						filename = filename.substring(2);
					}
					pos = str.indexOf(',');
					if (pos > 0) {
						cmd = str.substring(0, pos).trim();
						str = str.substring(pos + 1).trim();
						// double quotes become single quotes
						output = cmd.replace("\"", "'");

					} else {
						return null;
					}
					pos = str.indexOf(')');
					if (pos > 0) {
						cmd = str.substring(0, pos);// name
						str = str.substring(pos + 1);
						// remove any occurencies of delimiter
						cmd = cmd.replace("\"", "");
						cmd = cmd.replace("'", "");
						// key extracted
						cmd = cmd.trim();
						/**
						 * Converted ENQ.TRANS subroutine: output->filename>cmd
						 */
						output += ">" + filename + ">" + cmd;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			// str is not enquiry to ENQ.TRANS done
			return null;
		}

		return output;
	}

	/**
	 * Retrieves the column data from the resultset.
	 *
	 * @param rs
	 *            {@link ResultSet} containing the data.
	 * @param columnName
	 *            Name of the column in the result set to be read.
	 * @return the data from the resultset, read as a clob when it cannot be
	 *         read as a string.
	 * @throws SQLException
	 *             {@link SQLException}
	 * @throws IOException
	 *             {@link IOException}
	 */
	public static char[] read(ResultSet rs, String columnName, JDBCSpecific specific) throws SQLException, IOException {

		// A column that cannot be read as a string, or is null, falls back to a clob read.
		try {
			String dataset = rs.getString(columnName);
			return dataset.toCharArray();
		} catch (Exception e) {
		}
		return specific.readClob(rs, columnName);

	}

	/**
	 * Replaces the first fieldName(...) reference of the field's extract
	 * statement with the statement of the referenced field
	 * 
	 * @param fie
	 * @param fl
	 * @param joinTbl
	 * @param voc
	 * 
	 */
	private String replaceFieldNames(FieldInfo fie, FieldList fl, FromClauseList joinTbl, Voc voc)
			throws UnresolvedFieldNameException, Exception {
		String ss = fie.extractStatement;
		FieldInfo ifeTmp = null;
		TableType tableType = null;
		if (ss != null) {
			// handle both aTag And tafjaTag, especially for processing $NAU in
			// cases like UPDATE
			ss = ss.replaceAll("at_", "@");
			int startPos = ss.indexOf("fieldName(");
			if (startPos >= 0) {
				int endPos = ss.indexOf(")", startPos + "fieldName(".length());
				// Only the first fieldName(...) reference is handled per call; the caller loops
				// until the statement stops changing.
				String tmpStr = ss.substring(startPos + "fieldName(".length(), endPos);
				String extractStatement = null;
				String extractMVStatement = null;

				if (tmpStr.equals("@ID")) {
					// @ID maps to the primary key column of the first join table under its alias;
					// the "@" is escaped because the name is used in a regular expression below.
					jTableDescriptor _tableDesc = getTableDescriptor(joinTbl.get(0).toString(), voc);
					tableType = _tableDesc.getType();
					extractStatement = joinTbl.getAlias() + "." + _tableDesc.getPrimaryKeyName();
					tmpStr = "\\@ID";
				} else if (tmpStr.equals("LOCAL.REF") && fie.isLocRef) {

					String tmpFileName = fie.getj4FileName();
					tableType = fie.getTableType();
					insertLocalRef(jSystem.getApplicationNameFromJ4FileName(tmpFileName), fl, null, tmpFileName, joinTbl, voc);
					// A LOCAL.REF reference is expanded into fields and the statement itself is
					// dropped.
					ss = null;
				} else if (fl != null) {
					int indexField = fl.indexOf(new dummyField(tmpStr));
					if (indexField < 0) {
						throw new UnresolvedFieldNameException("Cannot resolve field '" + tmpStr + "'", tmpStr);
					}
					ifeTmp = fl.get(indexField);
					tableType = ifeTmp.getTableType();
					if (ifeTmp.isBadField()) {
						throw new Exception("Bad field definition for '" + tmpStr + "' : " + ifeTmp.extractStatement);
					}
					if (tableType == TableType.TWO_COLUMN_JSON && ifeTmp.attributeNumber > 0) {
						extractStatement = ifeTmp.getJSONReplacement(ifeTmp.getTableType(), ifeTmp.extractStatement);
						extractMVStatement = extractStatement;
					} else {
						extractStatement = ifeTmp.extractStatement;
						extractMVStatement = ifeTmp.extractMVStatement;
					}
				}
				if (extractStatement != null) {
					/**
					 * $ is recognized as a replacement variable, so add an
					 * escape character before it
					 */
					if ((_specific instanceof DB2Specific) || (tableType == TableType.TWO_COLUMN_JSON)) {
						// replaceAll treats "$" in the replacement as a group reference, so it
						// must be escaped first.
						extractStatement = extractStatement.replace("$", "\\$");
					}
					if (fie instanceof IField && ss.contains("dcount")) {
						if (TableType.TWO_COLUMN_XML == fie.getTableType()) {
							if (fie._specific instanceof OracleSpecific) {// ORACLE
								ss = ss.replaceAll("fieldName\\(" + tmpStr + "\\)", "extractValueXML("
										+ extractMVStatement + ".getStringVal(), " + ifeTmp.attributeNumber + ", -1)");
							} else if (fie._specific instanceof DB2Specific) {// DB2
								ss = ss.replaceAll(
										"fieldName\\(" + tmpStr + "\\)",
										"XMLtoVMString('" + BasicConvert.convertName(fie.getj4FileName()) + "', "
												+ ifeTmp.attributeNumber + ", a.RECID)");
							} else if (fie._specific instanceof SqlServerSpecific) {// MSSQL
								ss = ss.replaceAll("fieldName\\(" + tmpStr + "\\)", "dbo.extractValueXML(cast("
										+ extractMVStatement + " AS nvarchar(max)), " + ifeTmp.attributeNumber + ", -1)");
							}
						} else if (TableType.TWO_COLUMN_JSON == fie.getTableType()) {
							/**
							 * In PostGres the value is cast to VARCHAR(4000)
							 */
							if (_specific instanceof PostgresqlSpecific && ifeTmp != null) {
								ss = ss.replaceAll("fieldName\\(" + tmpStr + "\\)",
										"NULLIF(a.XMLRECORD->>'" + ifeTmp.attributeNumber + "','<NULL>')::VARCHAR(4000)")
										.replace("VM()", "','");// Flatten VM
							} else {
								ss = ss.replaceAll("fieldName\\(" + tmpStr + "\\)", extractMVStatement);
							}
						} else {
							ss = ss.replaceAll("fieldName\\(" + tmpStr + "\\)", extractMVStatement);
						}
					} else if (ss.contains("tafjget")) {
						// The attribute number sits between the first comma and the first ">" of
						// the definition, e.g. "X,7>Y" gives "7".
						String attNo = fie.getDefinition().substring(fie.getDefinition().indexOf(',') + 1,
								fie.getDefinition().indexOf('>'));
						if ((_specific instanceof H2Specific) || (_specific instanceof NUODBSpecific)) {
							extractStatement = extractStatement.replaceFirst("0", "-1");
						} else {
							if ((_specific instanceof OracleSpecific) || (_specific instanceof DB2Specific)) {
								// ORACLE + DB2
								extractStatement = extractStatement.replace("position()=1", "position()=" + attNo);
							} else if (_specific instanceof SqlServerSpecific) {
								// MSSQL
								extractStatement = extractStatement.replace(")[1]'", ")[" + attNo + "]'");
							} else if (_specific instanceof PostgresqlSpecific) {// POSTGRES
								if (Integer.parseInt(attNo) > 1) {
									// Columns count in sql are starting from 1
									extractStatement = extractStatement.replaceFirst("->>0",
											"->>" + String.valueOf(Integer.parseInt(attNo) - 1));
								}
							}

							// The third comma-separated argument of the statement is replaced with
							// '1', since the attribute position is now inside the extract
							// statement.
							int position = ss.indexOf(',', ss.indexOf(',') + 1) + 1;
							String tmpPart = ss.substring(0, position);
							tmpPart += "'1'";
							tmpPart += ss.substring(ss.indexOf(',', position + 1), ss.length());
							ss = tmpPart;
						}

						ss = ss.replaceAll("fieldName\\(" + tmpStr + "\\)", extractStatement);
					} else {
						ss = ss.replaceAll("fieldName\\(" + tmpStr + "\\)", extractStatement);

					}
					if (fie instanceof PField && fie.isMV) {
						fie.attributeNumber = ifeTmp.attributeNumber;
						fie.extractMVStatement = extractMVStatement;
					} else if ((fie instanceof PField) && (tableType == TableType.TWO_COLUMN_JSON)
							&& (!(_specific instanceof PostgresqlSpecific))) {
						String extractSt = fie.getJSONReplacement(fie.getTableType(), fie.extractStatement);
						String fieldName = jSystem.convertNameJQLField(_specific, fie.fieldName);
						// The format receives the view column name and the camel-cased name of the
						// referenced field.
						ss = String.format(extractSt, fieldName, Util.camelCase(ifeTmp.fieldName, false));

					}
				} else {
					ss = null;
				}
			}
		}
		return ss;
	}

	/**
	 * Reads a record by its id
	 * 
	 * @param tableName
	 * @param id
	 * @param voc
	 * @return the record, or null when the table or the record is not found
	 * @throws SQLException
	 */
	private jVar getRecord(String tableName, String id, Voc voc) throws SQLException {

		jTableDescriptor tableToBeRead = getTableDescriptor(tableName, voc);
		char[] datasetAsChar = null;
		jVar out = null;
		if (tableToBeRead == null) {
			return null;
		}
		jTable table = new jTable(null, tableToBeRead);

		if (_conn.isNonSQLDB()) {
			datasetAsChar = _specific.readNonSQL(_conn.getDbSpecific().readRecordsEQ(_conn, table.getTableName(),
					"_id", id), tableName);
		} else {
			Statement stmt = _conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			try {
				String sqlCommand = _specific.getReadClause(table);
				sqlCommand += " WHERE " + tableToBeRead.getPrimaryKeyName() + " = '"
						+ String.valueOf(id).replace("'", "''") + "'";
				sqlCommand += _specific.getSpecialReadAttribut(table);
				rs = stmt.executeQuery(sqlCommand);
				if (rs.next()) {
					datasetAsChar = _specific.read(rs, table);
				}
			} catch (Exception ex) {
				dbimportLogger.error("Exception occurred getRecord() on application : {} ,sId : {}", tableName, id,
						ex);
			} finally {
				if (rs != null)
					rs.close();
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException ex) {
					}
				}
			}
		}

		if (datasetAsChar != null) {
			CharArray dataset = new CharArray(datasetAsChar);
			out = jVarFactory.get((tableToBeRead.getType() == TableType.TWO_COLUMN_JSON) ? dataset : jParser.parse(
					dataset.getInternal(), dataset.getOffset(), dataset.length()));
		}
		return out;
	}

	/**
	 * Adds the LOCAL.REF fields of the application to the field list
	 * 
	 * @param sTmpApplication
	 * @param fl
	 * @param sE
	 * @param sApplication
	 * @param joinTbl
	 * @param voc
	 */
	private void insertLocalRef(String sTmpApplication, List<FieldInfo> fl, String sE, String sApplication,
			FromClauseList joinTbl, Voc voc) {
		try {
			jVar table;
			// FILE.CONTROL tag 13, when set, names the application whose local reference table is
			// used.
			table = getRecord("F.FILE.CONTROL", sTmpApplication, voc);
			jVar local_ref1 = jVarFactory.get();
			if (table != null && table.length() > 0) {
				jVar t1 = _session.jvHelper.EXTRACT(table, 13);
				if (t1.length() > 0)
					sTmpApplication = t1.toString();
			}

			table = getRecord("F.LOCAL.REF.TABLE", sTmpApplication, voc);
			jVar rTmp = jVarFactory.get();
			if (table != null) {
				rTmp.set(_session.jvHelper.get(table, 2, false));

				table.set(_session.jvHelper.get(table, 1, false));

				// Tag 1 lists the local table ids, one per VM; a non-empty tag 2 entry at the same
				// position marks that field multi-valued.
				int nbFields = table.dCount(ConstantsBasic.VM);

				for (int j = 1; j <= nbFields; j++) {
					String ref_field = _session.jvHelper.get(table, 1, j, false).toString();
					String ref_type = _session.jvHelper.get(rTmp, 1, j, false).toString();

					dbimportLogger.debug("Inserting as D type LOCAL.REF field: " + ref_field + " / " + sE);

					jVar rTmp2;
					rTmp2 = getRecord("F.LOCAL.TABLE", ref_field, voc);

					if (rTmp2 != null) {
						String TT = _session.jvHelper.get(rTmp2, 2, 1, false).toString().replace(' ', '.');
						// fl holds FieldInfo objects, so contains with a String name is not
						// expected to match and no suffix is added.
						while (fl.contains(TT))
							TT += "_dup";
						DField dflTmp = new DField(TT, joinTbl, sApplication, _specific, _conn);
						if (ref_type.length() > 0)
							dflTmp.isMV = true;
						dflTmp.isLocRef = true;
						dflTmp.locRefNumber = j;
						// Once set, sE is reused for every later local field in the loop.
						if (sE == null)
							sE = _session.jvHelper.get(rTmp2, 3, false).toString();
						dflTmp.setDefinition(sE);
						if (!dflTmp.parseDefinition(this, _conn, voc)) {
							dflTmp.setBadField(dflTmp.getLastErrorDesc());
							dflTmp.extractStatement = sE;
						}
						// Removing and adding again moves an equal field to the end with the new
						// definition.
						if (fl.contains(dflTmp)) {
							fl.remove(dflTmp);
							fl.add(dflTmp);
						} else {
							fl.add(dflTmp);
						}

					}
				}

			}
		} catch (Exception ex) {
			dbimportLogger.error("Exception occured in insertLocalRef during view creation - Application {}",
					sTmpApplication, ex);
		}
	}

	/**
	 * 
	 * @param rec
	 * @param tagNo
	 */
	private void extractTagsGroup(jVar rec, int[] tagNo, Vector[] out, boolean bNoLocalRef) {
		// The first tag sets the number of entries; every other tag is read at the same positions,
		// giving empty values where it is shorter.
		int nbXFields = rec.aGet(new int[] { tagNo[0] }).dCount(ConstantsBasic.VM);
		for (int j = 1; j <= nbXFields; j++) {
			for (int t = 0; t < out.length; t++) {
				String s = _session.jvHelper.get(rec.aGet(new int[] { tagNo[t] }), 1, j, false).toString();
				if (t == 0 && bNoLocalRef && s.startsWith("LOCAL.REF<"))
					break;
				out[t].add(s);
			}
		}
	}

	/**
	 * 
	 * @param rec
	 * @param tagNo
	 */
	private void extractTags(jVar rec, int[] tagNo, Vector[] out, boolean bNoLocalRef) {
		int nbXFields = rec.aGet(new int[] { tagNo[0] }).dCount(ConstantsBasic.VM);
		for (int j = 1; j <= nbXFields; j++) {
			for (int t = 0; t < out.length; t++) {
				String s = _session.jvHelper.get(rec.aGet(new int[] { tagNo[t] }), 1, j, false).toString();
				if (t == 0 && bNoLocalRef && s.startsWith("LOCAL.REF<"))
					break;
				out[t].add(s);
			}
		}
	}

	/**
	 * 
	 * @param rec
	 * @param tagNo
	 */
	private void extractTagsRaw(jVar rec, int tagNo, Vector out) {
		jVar tmp;
		tmp = jVarFactory.get(_session.jvHelper.get(rec, tagNo, false));
		int nbXFields = tmp.dCount(ConstantsBasic.VM);
		for (int j = 1; j <= nbXFields; j++) {
			out.add(_session.jvHelper.get(tmp, 1, j, false).toString().replace(ConstantsBasic.SM, ' '));
		}
	}

	private void extractTags(String rec, String tagname, Vector out) {
		// Rows not starting with "<row " are treated as a plain record, and the tag name, with an
		// optional "c" prefix, is taken as the attribute number.
		if (!rec.startsWith("<row ")) {
			// catalog not in jbc mode
			int field_no;
			if (tagname.charAt(0) == 'c')
				field_no = Integer.parseInt(tagname.substring(1));
			else
				field_no = Integer.parseInt(tagname);
			extractTagsRaw(jVarFactory.get(rec), field_no, out);
			return;
		}

		int startSuffixOffset = -1;
		int contentStartOffset = -1;
		int endSuffixOffset = -1;
		int ref, off;

		String opening = "<" + tagname;
		String closing = "</" + tagname + ">";

		do {
			boolean bSM = false;// SM multi value
			startSuffixOffset = rec.indexOf(opening, startSuffixOffset + 1);
			// verify that tag opening is not <c1 ... but
			ref = 1;// set VM occurrence
			if (startSuffixOffset >= 0) {
				// A digit right after the tag name means a longer tag such as c10 when c1 was
				// asked for, so that match ends the scan.
				if (Character.isDigit(rec.charAt(startSuffixOffset + opening.length())))
					startSuffixOffset = -1;
			}
			if (startSuffixOffset > 0) {
				// search also for m= and s= markers, only if is exit
				off = startSuffixOffset;
				// the next search continues after the end of the opening tag
				startSuffixOffset = rec.indexOf(">", off);
				contentStartOffset = startSuffixOffset;
				int f = rec.indexOf(searchStrm, off);
				if (f > 0 && f < contentStartOffset) {
					// The m= value is the 1-based VM position; missing positions are padded with
					// empty strings so the entry lands at that index.
					ref = Integer.parseInt(rec.substring(f + 3, rec.indexOf(searchStrQuotes, f + 3)));
				}
				f = rec.indexOf(searchStrs, off);
				if (f > 0 && f < contentStartOffset) {
					bSM = true;
				}
			}
			if (startSuffixOffset > 0) {

				while (ref - 1 > out.size())
					out.add("");

				contentStartOffset = startSuffixOffset;
				contentStartOffset = rec.indexOf(">", contentStartOffset);
				endSuffixOffset = rec.indexOf(closing, contentStartOffset);

				if (endSuffixOffset > 0) {
					String contentStr = rec.substring(contentStartOffset + 1, endSuffixOffset);

					// if contentStr contains entities then break out of the
					// usual....
					contentStr = Util.XMLDecode(contentStr);

					if (!bSM) {
						out.add(contentStr);
					} else {
						// An s= entry is a subvalue appended to the current VM entry instead of
						// starting a new one.
						out.set(ref - 1, (out.get(ref - 1) + contentStr));// ref -
																			// 1
																			// in
																			// catalog
																			// is
																			// jbc
																			// based,
																			// here
																			// is
																			// vector
																			// based
					}
				} else {
					// On SQL Server a self-closing tag stands for an empty value, which still
					// takes a position.
					if ((_specific instanceof SqlServerSpecific) && rec.substring(contentStartOffset - 1, contentStartOffset).equals("/")) {// blank field
						out.add("");
					}
				}

			}

		} while (startSuffixOffset > 0);

	}

	/**
	 * return the table description
	 */
	public jTableDescriptor getTableDescriptor(String sTable, Voc voc) {
		try {
			// Any lookup failure gives null, so callers must handle a missing descriptor.
			return voc.getVocItem(_specific, sTable, _conn);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns the file mapped to a specific company, based on the naming
	 * convention F_COMPANYNAME.FILENAME, based on the companyManager file
	 * 
	 * @param String
	 *            sTable: table name
	 * @return the company specific view name (if available) or the "normal" F.
	 *         + filename
	 * @throws UnknownCompanyException
	 */
	public String getRealFileName(String sTable, Voc voc) throws UnknownCompanyException {
		// File name canot be null
		int i = sTable.indexOf(".");
		// Only names starting with "F" and with a dot after the first character are mapped; others
		// return null.
		if (i > 0 && sTable.startsWith("F")) {
			String sRegion = sTable.substring(0, i);
			String realFile = sTable.substring(i + 1);
			return getRealFileName(realFile, sRegion, _specific, voc);
		}

		return null;
	}

	/**
	 * Returns the file mapped to a specific company, based on the naming
	 * convention F_COMPANYNAME.FILENAME, based on the companyManager file
	 * 
	 * @param String
	 *            sFilename: table name
	 * @param String
	 *            sParent: prefix of the table name
	 * @return the company specific view name (if available) or the "normal" F.
	 *         + filename
	 * @throws UnknownCompanyException
	 */
	public String getRealFileName(String sFilename, String sParent, JDBCSpecific specific, Voc voc)
			throws UnknownCompanyException {
		// The company manager is built once, on the first call, with the specific passed then.
		if (cm == null) {
			cm = new CompanyManagerNoBasic(_session);
			cm.Initialise(_conn, specific, voc);
		}
		try {
			return cm.getRealFileName(sFilename, sParent, voc);
		} catch (UnknownCompanyException ex) {
			throw ex;
		} catch (Exception ex) {
		}
		// Failures other than an unknown company fall back to the plain "F." name.
		return "F." + sFilename;
	}

	public boolean isRightJustified() {
		return bRightJustified;
	}

	public void setRightJustified(boolean bRightJustified) {
		this.bRightJustified = bRightJustified;
	}

	

}
