/*
 * Turns an I-type field definition into an SQL extraction expression by handing the parse to
 * jSystem.parseITypeDef.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

public class IField extends SpecialField {
	

	public IField( String name, FieldList fieldList, FromClauseList fromClauseList, String j4FileName, JDBCSpecific specific) {
		super( name, SpecialFieldType.I_Type, fromClauseList.getAlias() , specific );
		this.j4FileName = j4FileName;
	}

	public boolean parseDefinition( StandardSelectionHandler selectionHandler, T24JDBCConnection conn, Voc voc) throws Exception {
	    // The table type is recorded before the noItype check, so it is set even when the field is
	    // skipped.
	    TableType jt = selectionHandler.getTableDescriptor(this.j4FileName, voc).getType();
	    this.setTableType(jt);
		if (TAFJSystem.getInstance().getProperty("noItype") != null){
			System.out.println("Ignoring I-Type : " + super.getDefinition().trim());
			return false;
		}
		String sTmp = jSystem.parseITypeDef( super.getDefinition().trim(), fieldName, this._specific, conn );
		// A null parse result returns false and leaves extractStatement as it was.
		if ( sTmp == null )
			return false;
		
		this.extractStatement = sTmp;

		return true;
	}

}
