package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.models.CompositeKey;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * This class represents the table columns of a given database table and caches the SQL statements generated for it.
 */
public class Columns implements Log{

	/**
	 * Copy-on-write, so iteration during SQL generation never sees a concurrent modification,
	 * though sort and add still race on ordering.
	 */
	private List<Column> columns = new CopyOnWriteArrayList<Column>();	//thread-safe
	private String tableName = null;
	private String insertSQL = null;
	private String updateSQL = null;
	private String deleteSQL = null;
	private String mergeSQL = null;
	/**
	 * Holds either a String column name or a CompositeKey; every generator branches on that type,
	 * and any other type makes the key helpers return null.
	 */
	private Object primaryKeyColumn = null;
	/**
	 * Null means not yet computed; the result is cached on first call and never reset, even when
	 * columns are added later.
	 */
	private Boolean hasSQLType = null;

	/**
	 * Constructor with string representing the primary key.
	 * @param primaryKeyColumn	the primary key of the database table
	 * @param tableName	the name of the table represented
	 */
	public Columns(String tableName, String primaryKeyColumn){
		this.tableName = tableName;
		this.primaryKeyColumn = primaryKeyColumn;
	}

	/**
	 * Constructor taking a composite key instead of a string representation of the primary key.
	 * @param primaryKeyColumn
	 * @param tableName
	 */
	public Columns(String tableName, CompositeKey primaryKeyColumn){
		this.tableName = tableName;
		this.primaryKeyColumn = primaryKeyColumn;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected Columns clone(){
		Columns cloned = null;
		if (this.primaryKeyColumn instanceof CompositeKey ){
			cloned = new Columns(this.tableName, (CompositeKey)this.primaryKeyColumn);
		}else{
			cloned = new Columns(this.tableName, (String)this.primaryKeyColumn);
		}
		// Cached SQL strings are not copied, so the clone regenerates them on first use.
		cloned.columns.addAll(this.columns);
		return cloned;
	}


	/**
	 * @return List of Column objects representing the table.
	 */
	protected List<Column> getColumns() {
		return columns;
	}

	/**
	 * @return	the update SQL statement
	 */
	public String generateUpdateStatement(){

		if (updateSQL != null){
			return updateSQL;
		}else{
			//order the columns first so that the positioning makes sense
			Collections.sort(columns);
			String sql = String.format("UPDATE %s SET ", tableName);
			for (Column c : columns) {
				sql += c.getColName().toUpperCase() + " = ?,";
			}
			if (primaryKeyColumn instanceof String ){
				// Drops the trailing comma left by the loop, e.g. "SET A = ?,B = ?," becomes "SET
				// A = ?,B = ?" before WHERE is appended.
				sql = sql.substring(0, sql.length() - 1) + " WHERE " + this.getPrimaryKeyColumn() + " = ?";
			} else{
				sql = sql.substring(0, sql.length() - 1 ) + " WHERE " + ((CompositeKey)primaryKeyColumn).getPreparedStatementClause();
			}

			// Cached after the first call; columns added later are not reflected until the table
			// name is reset.
			updateSQL = sql;
			logger.debug("Update statement for table={} is {} ",tableName,updateSQL);
			return updateSQL;
		}
	}

	/**
	 * @return	the primary key of this cache. Could be a single string key or a composite key depending on the key.
	 */
	protected Object getPrimaryKeyColumn() {
		return primaryKeyColumn;
	}

	/**
	 * @return	the insert SQL representing the 'SQL insert statement'.
	 */
	public String generateInsertStatement() {

		if (insertSQL != null){
			return insertSQL;
		}else{
			String sql = String.format("INSERT INTO %s ", tableName);
			sql += "(";
			Collections.sort(columns);
			for (Column c:columns) {
				sql += c.getColName().toUpperCase() + ",";
			}

			// Removing the last character assumes at least one column; with none it cuts the
			// opening parenthesis instead.
			sql = sql.substring(0,sql.length()-1) + ") VALUES (";

			for (Column c:columns) {
				sql += "?,";
			}

			// One placeholder per column, e.g. three columns give "VALUES (?,?,?)".
			insertSQL = sql.substring(0,sql.length()-1) + ")";
			logger.debug("Insert statement for table={} is {} ",tableName,insertSQL);
			return insertSQL;
		}
	}

	/**
	 * Adhoc creation of columns. Note that this is not the preferred way to create the columns as this may lead to a mismatch between the actual column definition and the specified column details.
	 * @param ordinal	0-based ordinal of the column with respect to the SQL table definition
	 * @param colName	column name
	 * @param sqlType	the numeric displayed in java.sql.Types
	 */
	public void addColumn(int ordinal, String colName, int sqlType){
		Column c = new Column(ordinal,colName);
		c.setSqlType(sqlType);
		columns.add(c);
	}

	/**
	 * Adhoc creation of columns. Note that this is not the preferred way to create the columns as this may lead to a mismatch between the actual column definition and the specified column details.
	 * @param ordinal	0-based ordinal of the column with respect to the SQL table definition
	 * @param colName	column name
	 */
	public void addColumn(int ordinal, String colName){
		columns.add(new Column(ordinal,colName));
	}

	/**
	 * Defines a column of the columns.
	 */
	protected class Column implements Comparable{
		int ordinal = 0;
		boolean addToInsertUpdate = true;
		String colName = null;
		int sqlType = 0;

		/**
		 * Constructor
		 * @param ordinal	the 0-based ordinal of this column within the table's columns
		 * @param colName	the name of the column.
		 */
		public Column(int ordinal, String colName){
			this.ordinal = ordinal;
			this.colName = colName;
		}


		@SuppressWarnings("unused")
		/**
		 * @return the column ordinal
		 */
		public int getOrdinal() {
			return ordinal;
		}

		/**
		 * @param ordinal
		 */
		public void setOrdinal(int ordinal) {
			this.ordinal = ordinal;
		}

		@SuppressWarnings("unused")
		/**
		 * @return	true if the field should be added to the generated SQL statements
		 */
		public boolean isAddToInsertUpdate() {
			return addToInsertUpdate;
		}

		/**
		 * @param addToInsertUpdate
		 */
		public void setAddToInsertUpdate(boolean addToInsertUpdate) {
			this.addToInsertUpdate = addToInsertUpdate;
		}

		/**
		 * @return	The name of the column
		 */
		public String getColName() {
			return colName;
		}

		/**
		 * @param	colName
		 */
		public void setColName(String colName) {
			this.colName = colName;
		}

		@SuppressWarnings("unused")
		/**
		 * @return the SQL type of the column as defined in java.sql.Types, 0 if not set
		 */
		public int getSqlType() {
			return sqlType;
		}

		/**
		 * @param sqlType
		 */
		public void setSqlType(int sqlType) {
			this.sqlType = sqlType;
		}

		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object obj) {
			// Ordering by subtraction of ordinals; ordinals are expected to be small non-negative
			// values so the difference cannot overflow.
			return ordinal - ((Column)obj).ordinal;
		}
	}

	/**
	 * Generate the delete statement to support the deletion of multiple objects. This SQL is adapted depending on the type of the primary key.
	 * @param keys
	 * @return	the DELETE SQL statement
	 */
	public String generateInDeleteStatement(List<Object> keys){

		if(primaryKeyColumn instanceof CompositeKey ){
			String statement = String.format("DELETE FROM %s WHERE ", tableName);
			String separator = "";
			for (int i = 0; i < keys.size(); i++) {
				// Each key gets its own bracketed clause over the key columns, e.g. two keys and
				// columns A,B give "(A = ?  AND B = ? ) OR (A = ?  AND B = ? )".
				statement += separator + "(" + ((CompositeKey)primaryKeyColumn).getPreparedStatementClause() + ")";
				separator = " OR ";
			}
			return statement;
		}else{
			// A single-column key yields one IN list with keys.size() placeholders; an empty key
			// list produces "IN ()".
			return String.format("DELETE FROM %s WHERE %s IN ("+ String.join(",", Collections.nCopies(keys.size(), "?")) +")",tableName, primaryKeyColumn);
		}
	}

	/**
	 * Generate the delete statement used for generating an SQL statement for removing a single object.
	 * @return the DELETE SQL statement.
	 */
	public String generateDeleteStatement() {
		if (deleteSQL != null){
			return deleteSQL;
		}else{
			String statement =String.format("DELETE FROM %s WHERE ", tableName);

			if (primaryKeyColumn instanceof CompositeKey ){
				statement += ((CompositeKey)primaryKeyColumn).getPreparedStatementClause();
			}else{
				// Overwrites the prefix built above with the full single-key form.
				statement = String.format("DELETE FROM %s WHERE %s = ?",tableName, primaryKeyColumn);
			}
			deleteSQL = statement;
			logger.debug("Delete statement for table={} is {}",tableName, deleteSQL);
			return deleteSQL;
		}
	}

	/**
	 * @return	get the SQL statement for retrieving the entries.
	 */
	public String getSqlStatement() {

		String sqlStatementFormat = "SELECT * FROM %s WHERE ";
		if (primaryKeyColumn instanceof CompositeKey ){
			return String.format(sqlStatementFormat,tableName)+((CompositeKey)primaryKeyColumn).getPreparedStatementClause();
		}else{
			// Only this SELECT upper-cases the key column name; the other generators use it as
			// given.
			return String.format(sqlStatementFormat,tableName)+String.format("%s = ?",((String)primaryKeyColumn).toUpperCase());
		}
	}

	/**
	 * @return the sql statement without the WHERE clause.
	 */
	public String getSqlStatementWithoutWhereClause() {
		return String.format("SELECT * FROM %s",tableName);
	}

	/**
	 * @return the table name
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
		//re-generate SQLs
		deleteSQL = null;
		insertSQL = null;
		updateSQL = null;
		mergeSQL = null;
	}

	/**
	 * Generates a 'merge' statement for a given database. Please note that this is a vendor specific operation.
	 * @param con	the connection object to be used. Only used for getting the meta-data of the database.
	 * @return	The SQL merge representing the 'merge' semantics
	 * @throws SQLException
	 */
	public String generateMergeStatement(Connection con) throws SQLException {

		if (mergeSQL != null){
			return mergeSQL;
		}else{
			String mergeSql = null;
			// The dialect is chosen by a lower-cased substring match on the driver name, checked
			// in this order.
			String driverName = con.getMetaData().getDriverName().toLowerCase();
			
			if (driverName.contains("oracle")){
				mergeSql = mergeOracle();
			}else if (driverName.contains("microsoft") || driverName.contains("sqlserver")){
				mergeSql = mergeSQLServer();
			}else if (driverName.contains("h2")){
				mergeSql = mergeH2();
			}else if (driverName.contains("nuodb")){
				mergeSql = mergeNuoDB();
			}else if (driverName.contains("db2")){
				mergeSql = mergeDB2();
			}

			// An unrecognised driver leaves mergeSql null, and that null is cached and returned.
			mergeSQL = mergeSql;
			logger.debug("Merge statement for table={} is {} ",tableName,mergeSQL);
			return mergeSQL;
		}
		
	}

	/*
	 * Merge statement for NuoDB
	 */
	private String mergeNuoDB() {

		// The table name is double-quoted here and in the H2 form, making it case-sensitive for
		// those databases.
		return String.format("REPLACE INTO \"%s\" ( %s ) VALUES (%s)",tableName, getColumnsAsCommaSeperated(), getDynamicParams());
	}

	/*
	 * Merge statement for DB2 database
	 */
	private String mergeDB2() {
		// Source columns are aliased S and matched to D on the key; the non-key columns are
		// updated and all columns inserted, with two separate parameter sets to bind.
		return String.format("MERGE INTO %s AS D USING (VALUES (%s)) AS S (%s) ON (%s) WHEN MATCHED THEN UPDATE SET %s WHEN NOT MATCHED THEN INSERT (%s) VALUES (%s)"
				, tableName
				, getDynamicParams()
				, getColumnsAsCommaSeperated()
				, getPrimaryKeyJoinClause()
				, getUpdateColumns(false)
				, getColumnsAsCommaSeperated()
				, getDynamicParams());
	}

	/*
	 * Merge statement for SQL server
	 */
	private String mergeSQLServer() {
		// Same shape as the DB2 form but ends with the semicolon that SQL Server requires after
		// MERGE.
		return String.format("MERGE INTO %s AS D USING (VALUES (%s)) AS S (%s) ON (%s) WHEN MATCHED THEN UPDATE SET %s WHEN NOT MATCHED THEN INSERT (%s) VALUES (%s);"
				, tableName
				, getDynamicParams()
				, getColumnsAsCommaSeperated()
				, getPrimaryKeyJoinClause()
				, getUpdateColumns(false)
				, getColumnsAsCommaSeperated()
				, getDynamicParams());
	}

	/*
	 * Merge statement for H2 database
	 */
	private String mergeH2() {

		return String.format("MERGE INTO \"%s\" ( %s ) KEY (%s) VALUES (%s)",tableName, getColumnsAsCommaSeperated(),getPrimaryKeyColumnAsCommaSeperated(), getDynamicParams());
	}

	/*
	 * Merge statement for Oracle DB
	 */
	private String mergeOracle() {
		// Oracle builds the source row from DUAL with each parameter aliased to its column name.
		return String.format("MERGE INTO %s D USING (SELECT %s FROM DUAL ) S ON (%s) WHEN MATCHED THEN UPDATE SET %s WHEN NOT MATCHED THEN INSERT (%s) VALUES (%s)",
				tableName,
				getColumnsAsCommaSeperatedWithQuestionMarks(),
				getPrimaryKeyJoinClause(),
				getUpdateColumns( false),
				getColumnsAsCommaSeperated(),
				getDynamicParams());
	}


	private String getColumnsAsCommaSeperatedWithQuestionMarks(){
		String result = new String();

		//order columns first so the aliases match the insert column order
		Collections.sort(columns);
		for (Column column : columns) {
			// Uses the sorted list order, matching the other column lists.
			result += " ? " + column.getColName() + ",";
		}
		return result.substring(0, result.length() -1);

	}

	private String getPrimaryKeyColumnAsCommaSeperated() {

		String result = new String();

		if (primaryKeyColumn instanceof String ){
			return (String) primaryKeyColumn;
		}else if (primaryKeyColumn instanceof CompositeKey ){
			//sort the composite key columns before joining them
			CompositeKey key =  (CompositeKey) primaryKeyColumn;
			// Sorts the composite key's own column list in place, which also changes the order
			// seen by other users of that key.
			Collections.sort(key.getColumns());
			for( String col: key.getColumns() ){
				result += col + ",";
			}
			return result.substring(0, result.length() -1);
		}else{
			return null;
		}

	}

	private String getPrimaryKeyJoinClause(){

		String result = new String();

		if (primaryKeyColumn instanceof String ){
			String key = (String) primaryKeyColumn;
			return "D." + key + " = S." + key;
		}else if (primaryKeyColumn instanceof CompositeKey ){
			CompositeKey key =  (CompositeKey) primaryKeyColumn;
			for( String col: key.getColumns() ){
				result += " D."+ col + " = S." + col+ " AND ";
			}
			// Strips the final " AND ", e.g. " D.A = S.A AND  D.B = S.B AND " becomes " D.A = S.A
			// AND  D.B = S.B".
			return result.substring(0, result.length() - " AND ".length());
		}else{
			return null;
		}

	}

	private String getColumnsAsCommaSeperated(){
		String result = "";
		//order columns first to prevent mistakes
		Collections.sort(columns);
		for (Column column : columns) {
			result += column.getColName() + ",";
		}
		return result.substring(0, result.length() -1);

	}

	private String getPrimaryKeyWhereClase() {
		String result = "";

		if (primaryKeyColumn instanceof String ){
			return (String) primaryKeyColumn + " = ? ";
		}else if (primaryKeyColumn instanceof CompositeKey ){
			CompositeKey key =  (CompositeKey) primaryKeyColumn;
			for( String col: key.getColumns() ){
				result += col + " = ? AND ";
			}
			return result.substring(0, result.length() -" AND ".length());
		}else{
			return null;
		}
	}

	private Object getUpdateColumns(boolean includePrimaryKey) {

		String result = "";
		for (Column column : columns) {
			//skip key columns unless they are to be included
			if ( !includePrimaryKey && isPrimaryKeyColumn(column) ){
				continue;
			}
			// Uses the S alias, so this output is only valid inside the MERGE statements above.
			result += column.getColName() + " = S." + column.getColName() + ","; //The insert columns need to match the columns in the select
		}
		// If every column is a key column, the loop adds nothing and substring(0, -1) throws.
		return result.substring(0, result.length() -1);
	}

	/**
	 * @param column
	 * @return	true if the specified column is a key column
	 */
	public boolean isPrimaryKeyColumn(Column column){
		if (primaryKeyColumn instanceof String ){
				// Comparison is case-sensitive, so a key given in different case from the column
				// name is not recognised as a key.
				return column.getColName().equals((String) primaryKeyColumn);
		}else if (primaryKeyColumn instanceof CompositeKey ){
			CompositeKey key =  (CompositeKey) primaryKeyColumn;
			for( String col: key.getColumns() ){
				if (col.equals(column.getColName())){
					return true;
				}
			}
		}
		return false;
	}

	private String getDynamicParams() {
		String result = "";
		for (@SuppressWarnings("unused") Column column : columns) {
			result += "?,";
		}
		return result.substring(0, result.length() -1);
	}

	/**
	 * Check all columns to see whether their SQL type as specified in java.sql.Types is present
	 * @return true if ALL columns have types in java.sql.Types notation
	 */
	public boolean hasSQLTypes(){
		if (hasSQLType != null){
			return hasSQLType;
		}else{
			// True only when no column has sqlType 0, the default left by the two-argument
			// addColumn; an empty column list also gives true.
			hasSQLType = this.columns.stream()
					.map(Column::getSqlType)
					.filter(t ->t == 0)
					.collect(Collectors.toList()).isEmpty();
			return this.hasSQLType;
		}

	}
}
