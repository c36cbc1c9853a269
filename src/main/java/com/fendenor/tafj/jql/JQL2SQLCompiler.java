package com.fendenor.tafj.jql;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.InternalCompilerException;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheDictItem;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.JDBCDataAccessConductor;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Hashtable;

import javax.cache.expiry.Duration;

public class JQL2SQLCompiler implements Constants {
	static final Logger logger = LoggerFactory.getLogger("DATABASE");
	static final Logger loggerJQL = LoggerFactory.getLogger("JQL_NOTSUPPORTED");

	T24JDBCConnection conn = null; // valid when we have a database connection!
	jSession session = null;
	JDBCSpecific oJDBCSpecific = null;
	boolean useImplicitAndORFix = false;
	boolean isXMLDB = true;

	public static String MV_PREFIX = "MV";
	
	private Hashtable<String, String> replacements = null;

	// For new Caching of Dicts:
	private boolean modeCacheDictItem = false; // set to true if mode is enabled	
	private String jQLStatement = null; // set during doIt method call
	private String viewName = null; // depends on jQLStatement
	private jTableDescriptor table = null;
	private jVar fileVar = null;
	private jVar fileName = null;
	private jVar fileDict = jVarFactory.get("Y");
	private jVar setting = jVarFactory.get();
	private Hashtable<String, jQLColumn> localRefCols = null;
	private static final jVar LOCAL_REF = jVarFactory.get("LOCAL.REF");
	private jVar localRefRec = jVarFactory.get();
	private int nlocalRefAttribute = 0; 
	private ITAFJCache dictCache = null;
	private static final String DICTCACHE = TAFJSystem.getInstance().getProperty("temn.cache.name.dict", "DICTCACHE");
	private boolean useExternalCache = false;

	//----------------------
	// Constructor
	// Takes the connection from the session's database.
	//----------------------
	public JQL2SQLCompiler(jSession session) {
		conn = session.getDB().getConductor().getConnection();
		this.session = session;
		oJDBCSpecific = conn.getDbSpecific();
		useImplicitAndORFix = TAFJSystem.getInstance().getProperty("temn.tafj.db.implicitandor", true);
		if((session != null) && (session.getDB() != null)){
			replacements = session.getDB().getReplacements();
		}
		
		useExternalCache = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.external.caching", false);		
		
		modeCacheDictItem = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.cache.dict.item", false);
	}
	
	//----------------------
	// Constructor
	//----------------------
	public JQL2SQLCompiler(jSession session, T24JDBCConnection conn, JDBCSpecific jdbcSpecific)
	{	
		this.conn = conn;  
		this.session = session;
		this.oJDBCSpecific = jdbcSpecific;
		useImplicitAndORFix = TAFJSystem.getInstance().getProperty("temn.tafj.db.implicitandor", true);
		if((session != null) && (session.getDB() != null)){
			replacements = session.getDB().getReplacements();
		}
		
		useExternalCache = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.external.caching", false);
		
		modeCacheDictItem = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.cache.dict.item", false);
	}	
	

	//----------------------
	// doIt
	// Takes a string with jQL sql-ish statement.
	// Returns a jQL2SQLResult object.
	//----------------------
	public JQLtoSQLResult doIt(String jqlText) throws Exception 	
	{
		if((this.session != null) && modeCacheDictItem){
			this.dictCache = this.session.getDictCache();
			if(this.dictCache == null){
				CacheParameters cacheParams = (TenantContext.getTenantId() == null)? new CacheParameters(DICTCACHE) : new CacheParameters(DICTCACHE + TenantContext.getTenantId());
				String cacheProvider = "com.fendenor.tafj.cache.TAFJLocalCacheFactory";
				long expiryInterval = TAFJSystem.getInstance().getProperty(CacheConstants.KEY_PROP_CACHE_DICT_EXPIRY_TIME, CacheConstants.DEFAULT_DICT_EXPIRY_TIME);
				cacheParams.setCacheProvider(cacheProvider);
				cacheParams.setAppServerMode(session.isAppserverMode());
				cacheParams.setExpiry(new Duration(0L, expiryInterval));
				this.dictCache = TAFJCacheFactory.getCache(cacheParams);
				this.session.setDictCache(this.dictCache);
			}
		}
		this.jQLStatement = jqlText;
		// -- must remove the end field delimiter if exists --
		int i = jqlText.indexOf(ConstantsBasic.FM);
		// Only a delimiter after the first character is stripped; a statement that begins with a
		// field mark is passed on unchanged.
		if (i > 0) {
			jqlText = jqlText.substring(0, i);
		}

		//---------------------------------
		// Create the objects needed:
		//---------------------------------
		CharArrayReader  chars;
		jQLLexer lexer;
		jQLParser parser;
		jQLStatement statement;  
		JQLtoSQLResult result = null;

		try
		{
			Hashtable<String, jQLColumn> cachedColumns = null;
			this.table = null;
			this.localRefRec = jVarFactory.get();
			this.nlocalRefAttribute = 0;
			
			// The dict lookup below is done only for SELECT, SSELECT, COUNT and BSELECT statements
			// that carry a WITH, BY, SAVING or SAMPLE clause and only when the implicit AND/OR
			// setting is on; every other statement starts with an empty column table.
			boolean handleImplicitOR = useImplicitAndORFix && (jqlText.contains(" WITH") || jqlText.contains(" BY") || jqlText.contains(" SAVING ") || jqlText.contains(" SAMPLE ")) && (jqlText.startsWith("SELECT") || jqlText.startsWith("SSELECT") || jqlText.startsWith("COUNT") || jqlText.startsWith("BSELECT"));
			if(handleImplicitOR){
				//First work out what table we are using
				if(this.conn != null){
					// Drops the verb: "SELECT FBNK.X WITH A" leaves "FBNK.X WITH A", and the cut
					// at the next space below leaves the file name "FBNK.X".
					String stmtAfterFrom = jqlText.substring(jqlText.indexOf(" ") + 1, jqlText.length()).trim();
					
					int vmPos = stmtAfterFrom.indexOf(" ");
					if(vmPos > 0){
						stmtAfterFrom = stmtAfterFrom.substring(0, vmPos);
					}

					// vmPos is the space position found above; if the name had no following space
					// it is -1 and this substring throws, which ends up in the generic catch and
					// makes doIt fail.
					if(stmtAfterFrom.startsWith("(")){
						stmtAfterFrom = stmtAfterFrom.substring(1, vmPos);
					}
					// Sets this.table, which doDictReadSingleItem needs: while it is null every
					// dict lookup returns null.
					this.table = this.session.getDB().getVoc().getVocItem(this.oJDBCSpecific, stmtAfterFrom, this.conn);
					this.viewName = this.session.prefixNameView + table.getTableName();
					CacheDictItem dictItem = null;
					if(this.modeCacheDictItem){
						dictItem = (CacheDictItem)this.dictCache.get(CacheDictItem.CACHEKEYNAME);
						if(dictItem == null){
							dictItem = new CacheDictItem();
							this.dictCache.put(CacheDictItem.CACHEKEYNAME, dictItem);
						}
						// Cached columns are keyed by the whole statement text, so the same
						// statement reuses the columns found on an earlier run; the new empty
						// table is registered before parsing so the lexer fills the cached
						// instance directly.
						cachedColumns = (Hashtable<String, jQLColumn>) dictItem.checkCache(null, jqlText);
						if(cachedColumns == null){
							cachedColumns = new Hashtable<String, jQLColumn>();
							dictItem.addCache(null, jqlText, cachedColumns);
						}
						logger.debug("Using cached dicts for statement: " + jqlText);
					}
					if(cachedColumns == null){
						cachedColumns = new Hashtable<String, jQLColumn>();	
					}else{
						if(logger.isDebugEnabled()){
							logger.debug("Using cached dicts for statement: " + jqlText);
						}
					}
				}else{
					cachedColumns = new Hashtable<String, jQLColumn>();
				}
			}else{
				cachedColumns = new Hashtable<String, jQLColumn>();
			}

			//---------------------------------
			// run:
			//---------------------------------
			Hashtable<String, jQLColumn> columns = cachedColumns;
			
			chars = new CharArrayReader(jqlText.toCharArray());
			lexer = new jQLLexer(chars);
			parser = new jQLParser(lexer);
			statement = new jQLStatement(); 

			//---------------------------
			// Parse the input and
			// return an "jQLStatement" object:
			//---------------------------
			if(jQLStatement.startsWith("SELECT") || jQLStatement.startsWith("SSELECT") 
					|| jQLStatement.startsWith("COUNT") || jQLStatement.startsWith("BSELECT")){
				// Passing this compiler lets the lexer call back into doDictReadSingleItem to
				// resolve dict names while tokenising; other statements get no column table.
				lexer.init(columns, this);
			}else{
				lexer.init(null, this);
			}
			parser.init(columns);	
			parser.jqlStatement(statement);
			CommonAST t = (CommonAST) parser.getAST();
			if(t != null)
			{
				// A connection flagged as non-SQL gets its own walker, and the SQL replacement
				// step below is skipped for it.
				if((this.conn != null) && this.conn.isNonSQLDB()){
					jQLNonSQLWalker w = new jQLNonSQLWalker();
					w.isJoinView=parser.useJoinView;
					w.init(this.session, conn,
							jqlText,
							this.oJDBCSpecific,
							parser.selectFactorCount,
							cachedColumns,
							table);
					result = w.sqlStatement(t);							
				}else{
					jQLWalker w = new jQLWalker();
					w.isJoinView=parser.useJoinView;
					w.init(this.session, conn,
							jqlText,
							this.oJDBCSpecific,
							parser.selectFactorCount,
							cachedColumns,
							table);
					result = w.sqlStatement(t);					
					
					// Replace the generated statement if a replacement is configured for it
					if(replacements != null){
						String newStmt = (String)result.getProperty("SQLStatement");
						if(newStmt != null){	
							String replacement = replacements.get(newStmt.trim());
							if(replacement != null){
								result.setProperty("SQLStatement_old", newStmt);
								result.setProperty("SQLStatement", replacement);
							}
						}
					}
				}
			}
			else
			{
				throw new InternalCompilerException("Error - no output.");
			}
		}
		catch (InternalCompilerException ice)
		{
			logger.error("JQL2SQLCompiler failed with stmt: "+ jqlText + " " + ice.getMessage(), ice);
			loggerJQL.error("JQL Not supported stmt: "+ jqlText + " " + ice.getMessage(), ice);	
			// Every failure is logged to both loggers and turned into a null result, which is
			// rethrown as a plain Exception after the finally block.
			result = null;
		} catch (TokenStreamException tse) {
			logger.error("JQL2SQLCompiler failed with stmt: "+ jqlText + " " + tse.getMessage(), tse);
			loggerJQL.error("JQL Not supported stmt: "+ jqlText + " " + tse.getMessage(), tse);	
			result = null;
		} catch (RecognitionException re) {
			logger.error("JQL2SQLCompiler failed with stmt: "+ jqlText +" " +re.getMessage(), re);
			loggerJQL.error("JQL Not supported stmt: "+ jqlText +" " + re.getMessage(), re);	
			result = null;
		} catch (Exception e) {
			logger.error("JQL2SQLCompiler failed with stmt: "+ jqlText + " " + e.getMessage(), e);	
			loggerJQL.error("JQL Not supported stmt: "+ jqlText + " " + e.getMessage(), e);
			result = null;
		}finally{
			// The local-ref columns found for one statement must not leak into the next call on
			// this compiler.
			if(this.localRefCols != null){
				this.localRefCols.clear();
				this.localRefCols = null;
			}
		}
		
		if(result == null){
			loggerJQL.error("JQL Not supported stmt: "+ jqlText);
			throw new Exception("Failed to Parse/Lex JQL Statement : '" + jqlText + "'");
		}

		return result;
	}
	
	/**
	 * Do a READ on the Dict for a single item and set the value in the cache.
	 * 
	 * @param hColumns
	 * @param token
	 * @return the column built for the token, or null
	 */
	public jQLColumn doDictReadSingleItem(Hashtable<String, jQLColumn> hColumns, String token){
		
		// Null is returned until doIt has resolved a table for the statement.
		if(this.table == null){
			return null;
		}
		
		jQLColumn jqlColumn = null;
		
		// avoidJMX is forced on for the dict reads and always restored in the finally block,
		// including on an early return.
		boolean isAvoidJMX = this.session.avoidJMX;
		
		try {
			// faster jQL logging
			this.session.avoidJMX = true;
			
			jVar itemKey = jVarFactory.get();
			jVar itemRec = jVarFactory.get();
			jVar selCount = jVarFactory.get();
			
			Hashtable<String, jQLColumn> tableColumns = null;
			
			int skipLocalRef = 0;
			
			// The dict file is opened only when no handle exists or the current one is not
			// null-valued; an open failure returns null with nothing added.
			if (this.fileVar == null || !this.fileVar.isNull()) {
				this.fileVar = jVarFactory.get();
				this.fileName = jVarFactory.get(this.table.getRecId());
				if (this.session.getDB().OPEN(this.fileDict, this.fileName, this.fileVar, this.setting) != 0) {
					return null;
				}
			}
			
			String stringAttribute = token;
			
			// The file name itself stands for the record key: only make sure @ID is registered.
			if (fileName.equals(stringAttribute)) {
				if(!hColumns.containsKey("@ID")){
					doDictReadSingleItem(hColumns, "@ID");					
				}
				return null;
			}
			
			CacheDictItem dictItem = null;
			if (this.modeCacheDictItem && jQLStatement != null ) {
				dictItem = (CacheDictItem)this.dictCache.get(CacheDictItem.CACHEKEYNAME);
				if(dictItem == null){
					dictItem = new CacheDictItem();
					this.dictCache.put(CacheDictItem.CACHEKEYNAME, dictItem);
				}
				tableColumns = (Hashtable<String, jQLColumn>) dictItem.checkCache(table.getTableName(), null);
			}
			
			jQLColumn jqlCol;
			
			// A hit in the per-table cache is copied into the caller's columns and returned
			// without reading the dict.
			if (this.modeCacheDictItem && tableColumns != null) {
				jqlCol = tableColumns.get(stringAttribute);
		        if (jqlCol != null ) {
		            hColumns.put(stringAttribute, jqlCol);
					return jqlCol;
		        }
			}
			
			// Registered while still empty so the columns found from here on fill the cached table
			// in place.
			if (this.modeCacheDictItem && tableColumns == null) { // Start adding dict field columns to cache
				tableColumns = new Hashtable<String, jQLColumn>();
				// Register it now
				dictItem.addCache(table.getTableName(), null, tableColumns);
			}

			itemKey.set(stringAttribute);			
			
			// LOCAL.REF is read at most once per statement; its attribute 2 gives the local-ref
			// attribute number, and a non-numeric value gives 0.
			if (!this.localRefRec.isAssigned()) {
				int readOk = this.session.getDB().READ(this.localRefRec, this.fileVar, LOCAL_REF, this.setting);
				if (readOk == 0) {
					DynArray kbeRecordDynArray = new DynArray();
					this.localRefRec.getDynArray().extractByRef(kbeRecordDynArray, 2, 1, 1);
					int lrIdx = 0;
					int lrA = 0;
					// The attribute of LOCAL.REF may not be numeric, then 0 is used.
					try{
						lrIdx = Integer.parseInt(kbeRecordDynArray.toString());
						lrA = lrIdx;
					}catch(Exception e){
						lrA = 0;
					}
					this.nlocalRefAttribute = lrA;
				}
			}
			
			int iReadStatus = this.session.getDB().READ(itemRec, this.fileVar, itemKey, this.setting);
			String attributeField = this.session.jvHelper.EXTRACT(itemRec, 2).toString();
			// A dict item whose attribute 2 starts with LOCAL.REF is handled as a local-ref
			// sub-field in the else branch when a LOCAL.REF attribute number is known; a failed
			// read also goes there.
			if ((iReadStatus == 0) && !(attributeField.startsWith("LOCAL.REF") && this.nlocalRefAttribute > 0)){
				DynArray dynArray = new DynArray();
				String columnName = jSystem.convertNameJQLField(this.oJDBCSpecific, stringAttribute);
				jqlColumn = new jQLColumn(columnName, Types.VARCHAR);
				jqlColumn.setTableName(this.viewName);
				jqlColumn.setTableDataType(this.table.getType());
	
				int attribute = 0;
				boolean isItypeField = false;
				// An I-descriptor using COMPANYNO or LANGNO takes its attribute number from the
				// dict item named before the first '<'; if there is no '<' the substring throws
				// and the outer catch returns null.
				if(attributeField.contains("COMPANYNO") || attributeField.contains("LANGNO")){
					isItypeField = true;
					jqlColumn.setItypeDef(attributeField);
					String itypeRefColumnName = attributeField.substring(0, attributeField.indexOf('<')); 
					jqlColumn.setItypeRefColumnName(itypeRefColumnName);
					jVar itypeKey = jVarFactory.get(itypeRefColumnName);
					// Use local dict for i-type ref:
					if(this.session.getDB().READ(selCount, this.fileVar, itypeKey, this.setting) != 0){
						return null;
					}
					selCount.getDynArray().extractByRef(dynArray, 2, 1, 1);
					attribute = Integer.parseInt(dynArray.toString());
					jqlColumn.setAttributeNumber(attribute);
					columnName = jSystem.convertNameJQLTable(this.oJDBCSpecific, itypeRefColumnName, false, false);
				}
	
				// Get the max char length of the field - if available
				if(stringAttribute.equalsIgnoreCase("@ID")){
					itemRec.getDynArray().extractByRef(dynArray, 31, 1, 1);
					// first check if this is a numeric field!
					if(dynArray.toString().contains("101")){
						jqlColumn.setNumeric(true);
					}
					hColumns.put("@ID", jqlColumn);
					if(tableColumns != null)
						tableColumns.put("@ID", jqlColumn);
					
					jqlColumn.setUsed(true);
					return jqlColumn;
				}else{
					itemRec.getDynArray().extractByRef(dynArray, 5, 1, 1);
					String fieldLength = dynArray.toString().trim();
					// This determine if the contents of a numeric should be right Justified or not.  
					if(fieldLength.contains("R")){
						jqlColumn.setRightJustify(true);
					}
					int intLength = -1;
					try{
						// The last character is taken as the justification letter: "10R" gives
						// length 10; an unparsable value leaves the length unset.
						intLength = Integer.parseInt(fieldLength.substring(0, fieldLength.length() - 1));
					}catch(Exception e){}
					if(intLength != -1){
						jqlColumn.setLength(intLength);
					}
					
					itemRec.getDynArray().extractByRef(dynArray, 31, 1, 1);
					if (dynArray.toString().contains("123") && this.table.getType() == TableType.MULTI_COLUMN_ALL) {
						jqlColumn.setDataType(Types.DATE);
					}
					
					// The && binds before the ||, so the "101" check marks the column numeric even
					// for MULTI_COLUMN_ALL tables; only the "123" with "8R" case depends on the
					// table type.
					if(dynArray.toString().contains("101") || (dynArray.toString().contains("123") && fieldLength.equals("8R")) && this.table.getType() != TableType.MULTI_COLUMN_ALL){
						jqlColumn.setNumeric(true);
					}
				}
	
				itemRec.getDynArray().extractByRef(dynArray, 1, 1, 1);
				String type = dynArray.toString();
				boolean isJoinField = false;
				itemRec.getDynArray().extractByRef(dynArray, 2, 1, 1);
				String associationString = dynArray.toString(); 
				// isJoinField is always false here, so fakeJoinField starts false.
				boolean fakeJoinField = isJoinField;
				
				// For an IF expression, words 1 and 3 are read as dict items: "IF A EQ B ..."
				// reads A and B. A non-D item that uses ENQ.TRANS or '>' makes this a join field.
				if(associationString.startsWith("IF")){
					String[] ifArray = associationString.split(" ");
					try{
						if(ifArray.length > 3){
							for(int a = 1; a <=3 ; a = a + 2){
								jVar ifItem =  jVarFactory.get();
								jVar ifKey =  jVarFactory.get(ifArray[a]);
								int sres = this.session.getDB().READ(ifItem, this.fileVar, ifKey, this.setting);
								switch (sres) {
								case 0:
									String itype = this.session.jvHelper.EXTRACT(ifItem, 1).toString();
									String f2String = this.session.jvHelper.EXTRACT(ifItem, 2).toString(); 
									if(!itype.equals("D") && (f2String.contains("ENQ.TRANS") || f2String.contains(">"))){
										fakeJoinField = true;
									}								
								// Case 0 falls through into default, which only breaks, so the
								// result is the same.
								default:
									break;
								} // end of switch
							}
						}
						
					}catch(Exception e){
					}
	

				}
				
				// If the sting contains ENQ.TRANS it means we could be joining this table on this field
				// We cannot just use the primary key from the jConnection as the source as this might have the ability to create duplicate rows for
				// tables with the same PK value (usually '@ID').
				if (associationString.contains("ENQ.TRANS") || fakeJoinField) {
					isJoinField = true;
					jqlColumn.setJoinField(true);
				}
				
				// Single or multi value flag
				itemRec.getDynArray().extractByRef(dynArray, 6, 1, 1);
				String isMultiValue = dynArray.toString().trim();
	
				/*
				 * Add the dict field to the hash list of fields required to be output if:
				 * - this is a single value table field, OR
				 * - this is a join field.
				 */
				boolean skipAdd = false;
				if(isMultiValue.equals("M") && !isJoinField){
					skipAdd = true;
				}else{
					hColumns.put(stringAttribute, jqlColumn);
					if(tableColumns != null)
						tableColumns.put(stringAttribute, jqlColumn);
				}
				
				// Read as (skipAdd && D) || (I && isItypeField), so an I-type COMPANYNO/LANGNO
				// field is always put here, even when already added above.
				if (skipAdd && type.equals("D") || (type.equals("I") && isItypeField)) {
					if(type.equals("D")){
						// For this type we need to save the attribute number
						itemRec.getDynArray().extractByRef(dynArray, 2, 1, 1);
						// check if conversion to number works - if not set to 0 - this might blow up later!
						int lrIdx = 0;
						try{
							lrIdx = Integer.parseInt(dynArray.toString());
						}catch(Exception e){
						}
						attribute = lrIdx;
						if("LOCAL.REF".equals(stringAttribute)){
							this.nlocalRefAttribute = attribute;
						}
					}
					// For XML database the multi value column name gets the attribute number appended
					boolean saved = false;
					try{
						jqlColumn.setAttributeNumber(attribute);
						if(this.isXMLDB && isMultiValue.equals("M")){
							// Quotes are stripped and the name is quoted again with the attribute
							// suffix, e.g. "AMOUNT" with attribute 5 becomes "AMOUNT_5".
							String colName = columnName.replaceAll("\"", "");
							
							StringBuffer mcName = new StringBuffer("\"").append(colName).append("_").append(jqlColumn.getAttributeNumber()).append("\"");
							jqlColumn.setColumnName(mcName.toString());
							jqlColumn.setMultiValue(true);
						}else{
							if(isMultiValue.equals("M")){
								jqlColumn.setMultiValue(true);
							}
						}
						saved = true;
					}catch(Exception e){
					}
					if(saved){
						jqlColumn.setParsedDBColName(jSystem.convertNameJQLField(this.oJDBCSpecific, stringAttribute));// save added column
					}
					hColumns.put(stringAttribute, jqlColumn);
					if(tableColumns != null)
						tableColumns.put(stringAttribute, jqlColumn);
					
				}				
				
			}else{ // check if it is LOCAL.REF field in local ref table
				
				boolean numeric = false;
				
				if(attributeField.startsWith("LOCAL.REF")){
					jVar fieldLen = this.session.jvHelper.EXTRACT(itemRec, 31);
					numeric = fieldLen.toString().contains("101");
				}
				
				// contains on Hashtable checks values, not keys, so a String token never matches
				// and the local ref table is scanned again on each call that gets here.
				if(this.localRefCols == null || !this.localRefCols.contains(token)){
					// An empty table replaces a null result so the lookup below returns null
					// instead of throwing.
					this.localRefCols = checkLocalRefTable(hColumns, tableColumns, this.nlocalRefAttribute, numeric, token);
					if(this.localRefCols == null){
						this.localRefCols = new Hashtable<String, jQLColumn>();
					}
				}
				if((jqlCol = this.localRefCols.get(stringAttribute)) == null){
					return null;
				}
				return jqlCol;
			}
			
		} catch (Exception e) {
			logger.error("Failed executing doDictReadSingleItem for statement/token: " + this.jQLStatement + "/" + token, e);
		}finally{
			this.session.avoidJMX = isAvoidJMX;
		}

		return jqlColumn;
	}
	
	/**
	 * Method to check for Local Ref Table definitions, and add these to the input hash tables
	 * 
	 * @param hColumns
	 * @param tableColumns
	 * @param nfld attribute number of LOCAL.REF
	 * @param numeric
	 * @param token
	 * @return the columns found for the token, or null
	 */
	@SuppressWarnings("unused")
	private Hashtable<String, jQLColumn> checkLocalRefTable(Hashtable<String, jQLColumn> hColumns, Hashtable<String, jQLColumn> tableColumns, int nfld, boolean numeric, String token) {
		
		boolean isAvoidJMX = this.session.avoidJMX;
		this.session.avoidJMX = true;
		
		Hashtable<String, jQLColumn> retCols = null;
		
		try {
			// file name could get defined (F.LOCAL.REF.TABLE)
			jVar lrDictName = this.session.VarCache.get();
			jVar lrFileName = this.session.VarCache.get("F.LOCAL.REF.TABLE");
			jVar lrFileVar = this.session.VarCache.get();
			jVar lrSetting = this.session.VarCache.get();
			jVar lrRec = this.session.VarCache.get();
			
			jVar localFileDictName = this.session.VarCache.get();
			jVar localFileName = this.session.VarCache.get("F.LOCAL.TABLE");
			jVar localFileVar = this.session.VarCache.get();
			jVar localSetting = this.session.VarCache.get();
			
			jVar fileControlDictName = this.session.VarCache.get();
			jVar fileControlName = this.session.VarCache.get("F.FILE.CONTROL");
			jVar fileControlVar = this.session.VarCache.get();
			jVar fileControlSetting = this.session.VarCache.get();
			
			String recId = this.table.getRecId().toString();
			// A '$' suffix such as "$NAU" is removed only when it is past the first character.
			if(recId.indexOf("$") > 0){
				recId = recId.substring(0, recId.indexOf("$"));
			}
			
			// Key to start with is always a normal one, no part number
			jVar updRecId = this.session.VarCache.get(recId.substring(recId.indexOf(".") + 1, recId.length()));
			// Check if we have a control entry - field 13 of F.FILE.CONTROL could define the key to use!
			
			int fcr = this.session.getDB().OPEN(fileControlDictName, fileControlName, fileControlVar, fileControlSetting);
			switch (fcr) {
			case 0:
				fcr = this.session.getDB().READ(lrRec, fileControlVar, updRecId, fileControlSetting);
				switch (fcr) {
				case 0:
					jVar fcValue = this.session.jvHelper.EXTRACT(lrRec, 13, 0, 0);
					// A non-empty field 13 in the FILE.CONTROL record replaces the key used to
					// read F.LOCAL.REF.TABLE.
					if(fcValue.length() > 0){
						updRecId = fcValue;
					}
					break;
				default:
					// Do nothing
					break;
				}
				break;
			default:
				// Do nothing
				break;
			}
			
			int r = this.session.getDB().OPEN(lrDictName, lrFileName, lrFileVar, lrSetting);
			
			switch (r) {
			case 0:
				r = this.session.getDB().OPEN(localFileDictName, localFileName, localFileVar, localSetting);
				switch (r) {
				case 0:
					// We found a F.LOCAL.REF.TABLE, check it for this record (will fail if no item found)
					r = this.session.getDB().READ(lrRec, lrFileVar, updRecId, lrSetting);
					
					switch (r) {
					case 0:
						jVar fld1 = this.session.jvHelper.EXTRACT(lrRec, 1, 0, 0);
						jVar fld2 = this.session.jvHelper.EXTRACT(lrRec, 2, 0, 0);
						
						jVar readItem = this.session.VarCache.get();
						jVar readDesc = this.session.VarCache.get();

						// Field 1 lists the local-table ids, one per value mark; position i is
						// kept as the local-ref position of the column.
						int vmCount = fld1.dCount(ConstantsBasic.VM);
						
						for (int i = 1; i <= vmCount; i++) {
							jVar localRefField = this.session.jvHelper.EXTRACT(fld1, 1, i, 0);
							jVar stringAttribute = this.session.jvHelper.EXTRACT(fld2, 1, i, 0);
							
							r = this.session.getDB().READ(lrRec, localFileVar, localRefField, lrSetting);
							switch (r) {
							case 0:
								if(localRefField.length() >0){
	
									readItem = this.session.VarCache.get();
									readDesc = this.session.jvHelper.EXTRACT(lrRec, 2, 1, 0);
	
									// Only the local-table entry whose description in attribute 2
									// equals the token is turned into a column.
									if(readDesc.toString().equals(token)){
										String strNameConv = readDesc.toString();
										strNameConv = jSystem.convertNameJQLTable(this.oJDBCSpecific, strNameConv, false, false);
										jQLColumn jqlColumn = new jQLColumn(strNameConv, Types.VARCHAR);
										jqlColumn.setTableName(this.viewName);
										jqlColumn.setTableDataType(this.table.getType());
										// A value in field 2 at the same position marks the field
										// as multi-value.
										if (stringAttribute.length() > 0) {
											// If we have a value in field 2 then the local table ref field is a MV table.
											jqlColumn.setMultiValue(true);
										}
										if(numeric){
											jqlColumn.setNumeric(true);
										}
										boolean saved = false;
										if(retCols == null){
											retCols = new Hashtable<String, jQLColumn>();
										}
										retCols.put(readDesc.toString(), jqlColumn);
										jqlColumn.setLocalRef(true);
										try{
											// Every local-ref column gets the LOCAL.REF attribute
											// number passed in, and its position within it from
											// the loop.
											jqlColumn.setAttributeNumber(nfld);
											jqlColumn.setlocalRefPos(i);
											if(this.isXMLDB){
												String colName = strNameConv.replaceAll("\"", "");
												
												StringBuffer mcName = new StringBuffer("\"").append(colName).append("_").append(jqlColumn.getAttributeNumber()).append("\"");
												jqlColumn.setColumnName(mcName.toString());
											}
											saved = true;
										}catch(Exception e){
										}
										if(saved){
											strNameConv = jSystem.convertNameJQLField(this.oJDBCSpecific, readDesc.toString());
											jqlColumn.setParsedDBColName(strNameConv);// save added column
										}
										
										if(hColumns != null){
											hColumns.put(readDesc.toString(), jqlColumn);	
										}
										if(tableColumns != null){
											tableColumns.put(readDesc.toString(), jqlColumn);	
										}										
									}
								}
								break;
							default:
								// do nothing, no record for this field
								break;
							}
						}
						break;
					default:
						// do nothing, we have no L.R.T. for this field
						break;
					}
					break;
				default:
					// do nothing, no file to work with
					break;
				}
				break;
			default:
				// Do nothing - no file for F.LOCAL.REF.TABLE
				break;
			}
		} finally { // Put in finally so it always is reset
			this.session.avoidJMX = isAvoidJMX;
		}
		
		return retCols;
	}

	/**
	 * Read through the Dict records to find and add all dict items to the built column list.
	 */
	public void doDictItems(Hashtable<String, jQLColumn> hColumns, jTableDescriptor tableDesc){
		// Only used in the error log
		String sqlFetch = "SELECT " + "STRRECORD FROM " + tableDesc.getDictName();
		if(this.isXMLDB){
			sqlFetch = "SELECT " + "XMLRECORD FROM " + tableDesc.getDictName();
		}
		
		jVar dictFileName = this.session.VarCache.get("Y");
		jVar dictName = this.session.VarCache.get(tableDesc.getRecId());
		jVar jvOutputVar = this.session.VarCache.get();
		jVar jvSetting = this.session.VarCache.get();
		jVar selectVar = this.session.VarCache.get();
		jVar jvDictId = this.session.VarCache.get();
		jVar jvReadVar = this.session.VarCache.get();
		
		int nfld = 0;
		
		Hashtable<String, jQLColumn> tableColumns = null;
		
		if(jQLStatement != null && this.dictCache != null){
			// This cache key differs from the one used by doIt and doDictReadSingleItem, and
			// nothing in this method adds to it. It is only used when a dict cache exists.
			CacheDictItem dictItem = (CacheDictItem)this.dictCache.get("DICTITEMCACHEEXTERNAL");
			if(dictItem == null){
				dictItem = new CacheDictItem();
				this.dictCache.put("DICTITEMCACHEEXTERNAL", dictItem);
			}
			tableColumns = (Hashtable<String, jQLColumn>) dictItem.checkCache(tableDesc.getTableName(), null);
		}		

		
		this.session.avoidJMX = true;
		
		try {
			// The OPEN and SELECT results are not checked; a null select list makes the loop below
			// do nothing.
			this.session.getDB().OPEN(dictFileName, dictName, jvOutputVar, jvSetting);
			this.session.getDB().SELECT(jvOutputVar, selectVar, jvSetting, 0);
			
			jSelectList selList = selectVar.getSelectList();
			char[] readChars;
			while ( selList != null && (readChars = selList.READNEXT()) != null) {
				String s = String.valueOf(readChars);
				jvDictId.reset(); //Reset the jVar
				jvDictId.set(s);
				jvReadVar.reset();
				jQLColumn jqlColumn;
				
				// A column cached for this table is taken as-is and the dict read is skipped.
				if(tableColumns != null){
					jqlColumn = tableColumns.get(s);
					if(jqlColumn != null){
						hColumns.put(s, jqlColumn);
						continue;
					}
				}								
				
				this.session.getDB().READ(jvReadVar, jvOutputVar, jvDictId, jvSetting);
				DynArray dynArray = new DynArray();
				String stringAttribute = s;
				
				stringAttribute = jSystem.convertNameJQLTable(this.oJDBCSpecific, stringAttribute, false, false);
				jqlColumn = new jQLColumn(stringAttribute, Types.VARCHAR);
				jqlColumn.setTableName(this.viewName);
				jqlColumn.setTableDataType(tableDesc.getType());

				if (s.equalsIgnoreCase("@ID")) {
					// @ID is stored under RECID, not @ID, and the rest of the handling is skipped.
					hColumns.put("RECID", jqlColumn); // Always do this ID = RECID!!
					jvReadVar.getDynArray().extractByRef(dynArray, 31, 1, 1);
					// first check if this is a numeric field
					if(dynArray.toString().contains("101")){
						jqlColumn.setNumeric(true);
					}
					jqlColumn.setUsed(true);
					continue;
				} else {

					jvReadVar.getDynArray().extractByRef(dynArray, 5, 1, 1);
					String fieldLength = dynArray.toString().trim();
					// This determine if the contents of a numeric should be right Justified or not.  
					if(fieldLength.contains("R")){
						jqlColumn.setRightJustify(true);
					}
					
					int intLength = -1;
					try{
						intLength = Integer.parseInt(fieldLength.substring(0, fieldLength.length() - 1));
					}catch(Exception e){}
					if(intLength != -1){
						jqlColumn.setLength(intLength);
					}
					
					jvReadVar.getDynArray().extractByRef(dynArray, 31, 1, 1);

					if (dynArray.toString().contains("123") && tableDesc.getType() == TableType.MULTI_COLUMN_ALL) {
						jqlColumn.setDataType(Types.DATE);
					}
					
					if(dynArray.toString().contains("101") || (dynArray.toString().contains("123") && fieldLength.equals("8R")) && tableDesc.getType() != TableType.MULTI_COLUMN_ALL){
						jqlColumn.setNumeric(true);
					}					
				}

				jvReadVar.getDynArray().extractByRef(dynArray, 1, 1, 1);
				String type = dynArray.toString();
				boolean fakeJoinField = false;
				boolean isJoinField = false;
				jvReadVar.getDynArray().extractByRef(dynArray, 2, 1, 1);
				String associationString = dynArray.toString(); 
				
				if(associationString.startsWith("IF")){
					String[] ifArray = associationString.split(" ");
					try{
						if(ifArray.length > 3){
							for(int a = 1; a <=3 ; a = a + 2){
								jVar ifItem =  jVarFactory.get();
								jVar ifKey =  jVarFactory.get(ifArray[a]);
								int sres = this.session.getDB().READ(ifItem, jvOutputVar, ifKey, jvSetting);
								switch (sres) {
								case 0:
									String f1String = this.session.jvHelper.EXTRACT(ifItem, 1).toString();
									String f2String = this.session.jvHelper.EXTRACT(ifItem, 2).toString(); 
									if(!f1String.equals("D") && (f2String.contains("ENQ.TRANS") || f2String.contains(">"))){
										fakeJoinField = true;
									}
								default:
									break;
								} // end of switch
							}
						}
					}catch(Exception e){
		
					}
				}
				
				// If the sting contains ENQ.TRANS it means we could be joining this table on this field
				// We cannot just use the primary key from the jConnection as the source as this might have the ability to create duplicate rows for
				// tables with the same PK value (usually '@ID').
				if(associationString.contains("ENQ.TRANS") || fakeJoinField){
					isJoinField = true;
					jqlColumn.setJoinField(true);
				}
				
				// Single or multi value flag
				jvReadVar.getDynArray().extractByRef(dynArray, 6, 1, 1);
				String isMultiValue = dynArray.toString().trim();

				boolean hasPrefix = false;
				// A multi-value field that is not a join field is added only when it is a D type,
				// by the block below.
				if(isMultiValue.equals("M") && !isJoinField ){
					hasPrefix = true;
				}else{
					hColumns.put(s, jqlColumn);
				}
				
				
				if (hasPrefix && type.equals("D")) {
					jvReadVar.getDynArray().extractByRef(dynArray, 2, 1, 1);
					// check if conversion to number works - if not set to 0 - this might blow up later!
					int nfieldSeq = 0;
					try{
						nfieldSeq = Integer.parseInt(dynArray.toString());
					}catch(Exception e){
					}
					// LOCAL.REF only sets nfld when it is found as a multi-value D item; the local
					// ref columns built after the loop use this value, which stays 0 if LOCAL.REF
					// comes later or never.
					if("LOCAL.REF".equals(s)){
						nfld = nfieldSeq;
					}
					boolean saved = false;
					try{
						jqlColumn.setAttributeNumber(nfieldSeq);
						if(this.isXMLDB && isMultiValue.equals("M")){
							String colName = stringAttribute.replaceAll("\"", "");
							StringBuffer mcName = new StringBuffer("\"").append(colName).append("_").append(jqlColumn.getAttributeNumber()).append("\"");
							jqlColumn.setColumnName(mcName.toString());
							jqlColumn.setMultiValue(true);
						}else{
							if(isMultiValue.equals("M")){
								jqlColumn.setMultiValue(true);
							}
						}
						saved = true;
					}catch(Exception e){
					}
					if(saved){
						jqlColumn.setParsedDBColName(jSystem.convertNameJQLField(this.oJDBCSpecific, s));// save added column
					}
					hColumns.put(s, jqlColumn);
				}

			}
			
			// Read in the local ref table fields and add these to the hashtable of columns
			/**
			 * 1) Open F.LOCAL.REF.TABLE
			 * 2) Try and read the record of the table
			 */
				
			// file name could get defined (F.LOCAL.REF.TABLE)
			jVar lrDictName = this.session.VarCache.get();
			jVar lrFileName = this.session.VarCache.get("F.LOCAL.REF.TABLE");
			jVar lrFileVar = this.session.VarCache.get();
			jVar lrSetting = this.session.VarCache.get();
			jVar lrRec = this.session.VarCache.get();
			
			jVar localFileDictName = this.session.VarCache.get();
			jVar localFileName = this.session.VarCache.get("F.LOCAL.TABLE");
			jVar localFileVar = this.session.VarCache.get();
			jVar localSetting = this.session.VarCache.get();
			
			
			String recId = tableDesc.getRecId().toString();
			
			// Key to start with is always a normal one, no part number
			jVar updRecId = this.session.VarCache.get(recId.substring(recId.indexOf(".") + 1, recId.length()));
			
			int r = this.session.getDB().OPEN(lrDictName, lrFileName, lrFileVar, lrSetting);
			
			switch (r) {
			case 0:
				r = this.session.getDB().OPEN(localFileDictName, localFileName, localFileVar, localSetting);
				switch (r) {
				case 0:
					// We found a F.LOCAL.REF.TABLE, check it for this record (will fail if no item found)
					r = this.session.getDB().READ(lrRec, lrFileVar, updRecId, lrSetting);
					
					switch (r) {
					case 0:
						jVar fld1 = this.session.jvHelper.EXTRACT(lrRec, 1, 0, 0);
						jVar fld2 = this.session.jvHelper.EXTRACT(lrRec, 2, 0, 0);
						
						jVar readItem = this.session.VarCache.get();
						jVar readDesc = this.session.VarCache.get();

						int vmCount = fld1.dCount(ConstantsBasic.VM);
						
						for (int i = 1; i <= vmCount; i++) {
							jVar localRefField = this.session.jvHelper.EXTRACT(fld1, 1, i, 0);
							jVar stringAttribute = this.session.jvHelper.EXTRACT(fld2, 1, i, 0);
							r = this.session.getDB().READ(lrRec, localFileVar, localRefField, lrSetting);
							switch (r) {
							case 0:
								
								// Only positions with a value in field 2 are added here, so every
								// local-ref column from this method is multi-value; the token
								// filter used in checkLocalRefTable is not applied.
								if(stringAttribute.length() > 0){

									readItem = this.session.VarCache.get();

									readDesc = this.session.jvHelper.EXTRACT(lrRec, 2, 1, 0);
									String strNameConv = readDesc.toString();
									strNameConv = jSystem.convertNameJQLTable(this.oJDBCSpecific, strNameConv, false, false);
									jQLColumn jqlColumn = new jQLColumn(strNameConv, Types.VARCHAR);
									jqlColumn.setTableName(this.viewName);
									jqlColumn.setTableDataType(tableDesc.getType());
									if (stringAttribute.length() > 0) {
										// If we have a value in field 2 then the local table ref field is a MV table.
										jqlColumn.setMultiValue(true);
									}
									boolean saved = false;
									try{
										jqlColumn.setAttributeNumber(nfld);
										if(this.isXMLDB){
											String colName = strNameConv.replaceAll("\"", "");
											StringBuffer mcName = new StringBuffer("\"").append(colName).append("_").append(jqlColumn.getAttributeNumber()).append("\"");
											jqlColumn.setColumnName(mcName.toString());
										}
										saved = true;
									}catch(Exception e){
									}
									if(saved){
										strNameConv = jSystem.convertNameJQLField(this.oJDBCSpecific, readDesc.toString());
										jqlColumn.setParsedDBColName(strNameConv);// save added column
									}
									hColumns.put(readDesc.toString(), jqlColumn);
								}
								break;
							default:
								// do nothing, no record for this field
								break;
							}
						}
						break;
					default:
						// do nothing, we have no L.R.T. for this field
						break;
					}
					break;
				default:
					// do nothing, no file to work with
					break;
				}
				break;
			default:
				// Do nothing - no file for F.LOCAL.REF.TABLE
				break;
			}
		} catch (Exception e) {
			logger.error("Failed executing: " + sqlFetch, e);
		}
		
		// avoidJMX is reset to false, not to the value it had before, and this step is skipped if
		// something above the try block throws.
		this.session.avoidJMX = false;

	}

	public static void main(String[] args) {
		
		String[] szArgs = {"-cf", "TAFJTest"};
		
		TAFJSystem.init(szArgs, null);
	    String szT24JDBCURL = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url");
	    String szT24JDBCUserName = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.username");
	    String szT24JDBCPassword = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.password");
	    String szT24JDBCDriver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver");
	    TAFJSystem.getInstance().getProperty("temn.tafj.db.implementation", "JediT24JDBCImpl");
	    TAFJSystem.getInstance().setProperty("temn.tafj.jdbc.selectlist.atonce","false");
	    
	    
	    jSession sess = new jSession();
	    new JDBCDataAccessConductor(szT24JDBCDriver, szT24JDBCURL, false, szT24JDBCUserName, szT24JDBCPassword, sess);
	
		T24JDBCConnection conn=null;
		JQLtoSQLResult qls = new JQLtoSQLResult();
		// The test driver passes no session or connection, so doIt creates no dict cache and does
		// no dict lookup for it.
		JQL2SQLCompiler compiler2 = new JQL2SQLCompiler(null, conn, new OracleSpecific(sess));
			
		//---------------------------------
		// Interactive mode if no arguments are set, otherwise run the test statement:
		//---------------------------------
		if ( szArgs.length <= 0 )
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			String strCmd = "";
	
			System.out.println("JQL2SQL parser/lexer");
			System.out.println("vers. 0.2");
			System.out.println("type 'STOP' to quit.");
	
			while ( !strCmd.equals("STOP") )
			{
				try 
				{
					System.out.print("jQL >");
					try { strCmd = br.readLine(); }
					catch (IOException e)
					{
						System.out.println("IO error trying to read jQL command line!");
						System.exit(1);
					}
					 if(strCmd.equals("STOP")){
						break;
					}
					 
					long t1 = System.currentTimeMillis();
					
					qls = compiler2.doIt(strCmd);
					long t2 = System.currentTimeMillis();
					
					System.out.print("JQL2SQL : " + qls);
					 try { Thread.sleep(20); } catch (InterruptedException e) { }
					System.out.println("time = " + (t2-t1) + " [ms]");
											
				}
				catch (Exception exc) { 
					System.out.println("Error JQL2SQL parser/lexer"); System.out.println("Try again..."); }
			}
		}
		else
		{				
			String jqltxt1 = "SELECT FBNK.FUNDS.TRANSFER$NAU WITH RECORD.STATUS EQ \"INAU\" " +
			"AND TRANSACTION.TYPE  LIKE OT... EQ 'AC' 'IT' 'OD' 'OD10' AND TRANSACTION.TYPE  NE 'OTTC'";
			
			String jqltxt2 = "SELECT F.EB.TICKLER WITH TO.USER.ID EQ FTPSUSER AND WITH SENDER.STAT NE " +
					"\"STOP\" AND RCV.STATUS NE \"STOP\""; 
			
			String jqltxt3 = "SELECT FBNK.FUNDS.TRANSFER$NAU WITH RECORD.STATUS EQ \"INAU\" " +
			"AND TRANSACTION.TYPE  LIKE OT... EQ 'AC' 'IT' 'OD' 'OD10' AND TRANSACTION.TYPE  NE 'OTTC'";
			String jqltxt4 = "SELECT %1 WITH STATUS =  \"CUR\" AND WITH CSN.PAYMENT.TYPE EQ " +
					"\"BEGIN\" OR \"END\"";
			String jqltxt5 = "SSELECT FBNK.DX.TRADE WITH   TRADE.STATUS NE \"CLOSED\" AND   EXCHANGE.CODE NE \"600\" AND " +
					"(MATURITY.DATE => \"20120126\" AND  <= \"20120224\") AND   CO.CODE = \"GB0010001\"  BY TRADE.TYPE BY MATURITY.DATE";
			String jqltxt6 = "SSELECT FBNK.DX.TRADE WITH   (MATURITY.DATE => \"20120126\" AND  <= \"20120224\")   BY TRADE.TYPE BY MATURITY.DATE";
			
			String jqltxt7 = "SSELECT FBNK.DX.TRADE WITH   (MATURITY.DATE => \"20120126\" AND  <= \"20120224\")   BY TRADE.TYPE BY MATURITY.DATE";
			
			System.out.println("JQL=" + jqltxt7);
			long t1 = System.currentTimeMillis();
			
			try{
				
				qls = compiler2.doIt(jqltxt7);
			}catch(Exception e){
				logger.error("Error in JQL2SQLCompiler during doIt", e);
			}
			
		    long t2 = System.currentTimeMillis();
		    
		    System.out.println("JQL2SQL : " + qls);
		    System.out.println("With");
		    
		    for (int i = 0; i < qls.JQLValue.size(); i++)
		    {
		    	System.out.println("exp " + i + " = " + qls.JQLValue.get(i));
		    }
			
		    System.out.print("time = " + (t2-t1) + " [ms]");
		}
	
		System.out.println("Bye bye...");
	}
}
