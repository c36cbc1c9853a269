package com.fendenor.tafj.dataaccess.view;

import java.util.Collections;
import java.util.Vector;

public class FromClauseList extends Vector<FromClause> {

	private static final long serialVersionUID = 356657385160781332L;
	/**
	 * '`' comes right before 'a', so the first nextAlias yields "a", then "b", and so on.
	 */
	private char cAlias = '`';
	private char cLastAlias = '`';

	protected void nextAlias() {
		cLastAlias++;
		cAlias = cLastAlias;
	}

	protected void setAlias( String alias ) {
		// Only the first character of the alias is used.
		cAlias = alias.charAt(0);
	}

	protected String getAlias() {
		return Character.toString( cAlias );
	}

	
	/**
	 * Add the basic file name (no duplicates)
	 * If one exists with the basic file name nextalias is not incremented and the 
	 * found element is returned
	 * @param fileNameOrKey - basic file name or key
	 * @param tableName - right table name of the new element
	 * @return a FromClause
	 */
	protected FromClause add(String fileNameOrKey, String tableName) {

		for (FromClause from : this ) {
			// A repeat name returns the existing clause and uses no new alias letter.
			if ( from.equals(fileNameOrKey) ) {
				return from;
			}
		}

		nextAlias();
		FromClause from = new FromClause( fileNameOrKey, getAlias() );
		from.setRightTableName(tableName);
		from.setBasicFileName(fileNameOrKey);
		super.add(from);
		return from;		
	}
	
	public void sortByWhere() {
		
		for (FromClause table: this) {
			table.resolveWhereAlias();
		}
		Collections.sort(this);		
	}
	
}
