package com.fendenor.tafj.dataaccess.view;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FromClause implements Comparable<FromClause> {
	private String _sRightTableName		= null; // right table name 
	private String _sLeftTableName		= null; // left table name, usually null but can be specified and with special jField prefix
	private String _sRightTableAlias 	= null; // table alias, usually auto generated, a, b, etc.
	private String _sLeftTableAlias 	= null; // left table alias
	private String _sWhereClause 		= null; // where clause
	private String _sWhereAlias		= "";   // the table/alias which is referenced on the left and right of the = in the WHERE 
	private String _sBasicFileName 	= null; // the basic file name
	private String _sWhereComment		= null; // comment for the where clause
	private final String _sBasicNameOrKey;  // the name or key		
	/**
	 * Group 4 is the single lowercase alias right before .XMLRECORD or .STRRECORD after the "=",
	 * e.g. "b" in "... = b.XMLRECORD".
	 */
	private static final Pattern _pattern = Pattern.compile( "(.*)(=)(.*)([a-z])(\\.XMLRECORD|\\.STRRECORD)(.*)");

	//construct
	public FromClause( String fileNameOrKey, String tableAlias ) {
		_sBasicNameOrKey 		= fileNameOrKey;
		_sRightTableAlias 	    = tableAlias;
	}
	
	// is the same file if equal
	public boolean equals( Object o ) {
		// Equal to any object whose toString is the same name or key, so it can be compared with a
		// String.
		return _sBasicNameOrKey.equals( o.toString() );		
	}
	
	// display as the file name
	public String toString(){
		return _sBasicNameOrKey;
	}

	// getters and setters
	public String getRightTableName() {
		return _sRightTableName;
	}

	/**
	 * @param tableName the _sRightTableName to set
	 */
	public void setRightTableName(String tableName) {
		this._sRightTableName = tableName;
	}

	/**
	 * @return the _sRightTableAlias
	 */
	public String getRightTableAlias() {
		return _sRightTableAlias;
	}

	/**
	 * @return the _sWhereClause
	 */
	public String getWhereClause() {
		return _sWhereClause;
	}

	/**
	 * @param whereClause the _sWhereClause to set
	 */
	public void setWhereClause(String whereClause) {
		this._sWhereClause = whereClause;
	}

	public void resolveWhereAlias(){
		if (_sWhereClause == null) return;

		Matcher matcher = _pattern.matcher( _sWhereClause );

		// With no match the where alias stays empty, so such clauses sort first.
		if ( matcher.matches() ) {
			_sWhereAlias = matcher.group(4); // 4th group in the regular expression
		}
	}

	/**
	 * @return the _sWhereAlias
	 */
	public String getWhereAlias() {
		return _sWhereAlias;
	}

	/**
	 * @return the _sLeftTableAlias
	 */
	public String getLeftTableAlias() {
		return _sLeftTableAlias;
	}

	public void setLeftTableAliasAndName( String alias, String name) {
		this._sLeftTableAlias 	= alias;
		this._sLeftTableName	= name;
	}

	/**
	 * @return the _sLeftTableName
	 */
	public String getLeftTableName() {
		return _sLeftTableName;
	}

	/**
	 * @return the _sBasicFileName
	 */
	public String getBasicFileName() {
		return _sBasicFileName;
	}

	/**
	 * @param basicFileName the _sBasicFileName to set
	 */
	public void setBasicFileName(String basicFileName) {
		this._sBasicFileName = basicFileName;
	}

	/**
	 * @return the _sWhereComment
	 */
	public String getWhereComment() {
		return _sWhereComment;
	}

	/**
	 * @param whereComment the _sWhereComment to set
	 */
	public void setWhereComment(String whereComment) {
		this._sWhereComment = whereComment;
	}

	/**
	 * sort using the where alias to order the tables
	 */
	public int compareTo( FromClause other ) {
		return _sWhereAlias.compareTo( other._sWhereAlias );
	}

	public String getBasicNameOrKey() {
		return _sBasicNameOrKey;
	}
	
}
