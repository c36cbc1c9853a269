/*
 * Resolves a data field defined by attribute position into the SQL expression a view uses to
 * extract it. The constructor takes the current alias from the FROM list, or an empty one when
 * there is none. parseDefinition later finds the file's table descriptor and records its storage
 * type. It then chooses between a local-reference extraction, a plain column, the primary key or a
 * dialect-specific extraction from the JDBCSpecific helper.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;

import java.sql.Connection;

public class DField extends FieldInfo {
	private final String _sCurrentFile;
	
	public DField( String fieldDef, FromClauseList fromClauseList, String currentFile, JDBCSpecific _specific, Connection conn ) {
		super( fieldDef, fromClauseList != null ? fromClauseList.getAlias(): "", _specific );
		_sCurrentFile = currentFile;
	}
	
	public boolean parseDefinition( StandardSelectionHandler iSelectionHandler, T24JDBCConnection conn, Voc voc ) throws Exception {
		try {
			jTableDescriptor table = iSelectionHandler.getTableDescriptor( _sCurrentFile, voc );
			// A null descriptor for the logical name is retried under the company-resolved
			// physical name.
			if ( table == null ) { // try again
				String realFileName = iSelectionHandler.getRealFileName(_sCurrentFile, voc);
				table = iSelectionHandler.getTableDescriptor(realFileName, voc);
			}
			this.setTableType(table.getType());
			// A non-numeric definition throws here and makes the method return false.
			attributeNumber = Integer.parseInt(super.getDefinition());
			// Local-reference fields take this branch only past position 1 or on the Postgres
			// dialect; otherwise they fall through to the else branch.
			if (isLocRef && ( locRefNumber > 1 || this._specific instanceof PostgresqlSpecific ) ) {
				if (table.getType() == TableType.MULTI_COLUMN_ALL){
					extractStatement = "extractValueJS(" + super.getAlias() + ".LOCAL_REF, 1" + "," + locRefNumber + ")";					
				}
				else {	
					extractStatement = _specific.getViewExtractValueLocalRefStatement( table.getType(), this);
					if ( isMV ) {
						extractMVStatement = _specific.getViewExtractValueMultiValueLocalRefStatement( table.getType(), this);
					}
				}				
			} else {
				if ( table.getType() == TableType.MULTI_COLUMN_ALL ){				// For MULTI_COLUMN_ALL just take the field name
					if (isLocRef)
						extractStatement = "extractValueJS("+super.getAlias()+".LOCAL_REF,1, "+locRefNumber+")";
					else
						extractStatement = super.getAlias() + "." +this.fieldName.replace(".", "_");
				}
				else if ( attributeNumber == 0 ) { // For ID take the primary key
					extractStatement = super.getAlias() + "." + table.getPrimaryKeyName();
				}	
				else {				
					extractStatement = _specific.getViewExtractValueStatement( table.getType(), this);
					if ( isMV ) {
						extractMVStatement = _specific.getViewExtractValueMultiValueStatement( table.getType(), this);
					}					
				}			
			}
		} catch ( Exception e ) {
			// Any exception, including a descriptor still null after the retry, is printed and
			// reported as false rather than thrown.
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
