package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;

/**
 * Base class for all types of jField
 *
 */
@SuppressWarnings("rawtypes")
public class FieldInfo implements Comparable  {
	
	private String _sAlias = null; // alias/short table name prefix
	private TableType  tableType  = null;
	public boolean  isLocRef    = false; // is this local reference
	public String  fieldName    = null; // the jField name (e.g LOCAL.REF)
	public boolean isMV       = false; // is this a jMV
	public boolean isSV				= false; // is this a subvalue (XX)
	public boolean isLanguageField = false; // is this a LL.field field
	public int  maxLength	    = 0;     // the jField width truncate if more than
	public int  minLength			= 0;     // the jField with pad if less than
	public boolean rightJustified 	= false; // justify right or left (if known)
	public String  conversionRoutine = "";   // the conversion routine for this jField
	public int attributeNumber 		= 0;     // the position of this jField in record
	public int locRefNumber 		= 0;     // the position of this jField in local reference record
	public String extractStatement 	= null;  // the extract code for this jField
	private boolean _badField 		    = false; // is this a bad jField
	private String _lastErrorDesc		= null;  // description of bad jField
	private String  _definition 		= null;  // the jField definition
	private String  _sComment 			= null;  // comment, set to the definition
	public String 	jdbcType 			= "STRING";
	public String	jdbcTypeItShouldBe  = "STRING";
	public final JDBCSpecific _specific;
	public String  extractMVStatement 	= null;  // the extract code for this jMV
	protected String j4FileName = null; // the j4 file name for this jField
	

	/**
	 * @return the tableType
	 */
	public TableType getTableType() {
		return tableType;
	}

	/**
	 * @param tableType the tableType to set
	 */
	public void setTableType(TableType tableType) {
		this.tableType = tableType;
	}

	//constructor
	protected FieldInfo( String f, JDBCSpecific specific ){
		// The name may carry "XX." and "LL." prefixes; these are stripped and recorded as flags.
		setFieldName( f);  // set the jField name, in case it's XX, LL and LL.
		this._specific = specific;
	}
	
	protected FieldInfo( String field, String alias, JDBCSpecific _specific ) {
		super();
		setFieldName( field);  // set the jField name, in case it's XX, LL and LL.
		_sAlias = alias;
		this._specific = _specific;
	}
	
	/**
	 * @return the j4FileName
	 */
	public String getj4FileName() {
		return j4FileName;
	}

	/**
	 * @param j4FileName the j4FileName to set
	 */
	public void setj4FileName(String j4FileName) {
		this.j4FileName = j4FileName;
	}
	
	/**
	 * @return the _sAlias
	 */
	public String getAlias() {
		return _sAlias;
	}

	/**
	 * @param alias the _sAlias to set
	 */
	public void setAlias(String alias) {
		this._sAlias = alias;
	}


	public boolean parseDefinition(StandardSelectionHandler handler, T24JDBCConnection conn, Voc voc) throws Exception {
		throw new Exception("No definition to parse.");
	}

	protected void setDefinition( String definition ) {
		this._definition = definition;
		this._sComment = definition;
	}

	protected String getDefinition() {
		return this._definition;
	}

	/**
	 * Order matters: a first "XX" marks multi-value, a second one after an optional "LL." marks
	 * subvalue; "LL." may appear at either place.
	 */
	private void setFieldName( String f ){
		if ( f.startsWith("XX")) {
			this.isMV = true;
			// Drops three characters, so "XX" is expected to be followed by a separator.
			f = f.substring(3);     	// chop off the XX.
		}

		if (f.startsWith("LL.")) {
			this.isLanguageField = true;
			f = f.substring(3);
		}

		if ( f.startsWith("XX")) {
			this.isSV = true;
			f = f.substring(3);     	// chop off the XX.
		}

		if (f.startsWith("LL.")) {
			this.isLanguageField = true;
			f = f.substring(3);
		}

		this.fieldName = f;
	}

	public void setConversionRoutine( String t ) {
		// Routines are always kept with the "IN2" prefix, e.g. "D" becomes "IN2D".
		if (t.startsWith("IN2")){
			this.conversionRoutine = t;		
		} else {
			this.conversionRoutine = "IN2" + t;
		}
	}

	// is it an integer for the length, any non numeric for the justification
	// xxD2.2
	public void setDisplayFormat( String s ) {
		int len = s.length();
		int idx = 0;
		try {
			// Counts leading digits; the next character is the justification, so "10R" gives
			// length 10, right-justified.
			for(idx=0;Character.isDigit(s.charAt(idx));idx++);     
			// idx is now the char index of the justification character - hopefully
			this.rightJustified = (s.charAt(idx) == 'R');
			this.maxLength = Integer.parseInt(s.substring(0,idx) );
		} catch ( Exception e ) {
			// Any parse failure, such as no digits or no character after them, sets length 255.
			this.maxLength = 255; // big enough for anyone
		}
	}

	/**
	 * "12.10" gives max 12 and min 10; a part that does not parse becomes 0.
	 */
	public void setDisplayParameters( String s ){
		// ie 12.10
		s = s.trim();
		int idx = s.indexOf('.');
		if ( idx >= 0 ) {
			try {
				this.maxLength = Integer.parseInt(s.substring(0,idx));
			} catch (NumberFormatException e) {
				this.maxLength = 0;
			}
			s = s.substring(idx + 1).trim();
		} else {
			try {
				this.maxLength = Integer.parseInt(s );
			} catch (NumberFormatException e) {
				this.maxLength = 0;
			}
			s = "";
		}
		idx = s.indexOf('.');

		if ( idx >= 0 ) {
			try {
				this.minLength = Integer.parseInt(s.substring(0,idx));
			} catch (NumberFormatException e) {
				this.minLength = 0;
			}
			s = s.substring(idx + 1).trim();
		} else {
			try {
				this.minLength = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				this.minLength = 0;
			}
			s = "";
		}
	}

	/**
	 * Identity is the stripped field name only, so the same name with different flags counts as
	 * equal.
	 */
	public int hashCode() {
		return this.fieldName.hashCode();
	}

	public String toString() {
		return this.fieldName;
	}


	public boolean equals(Object o) {
		if (o instanceof FieldInfo)
			return this.fieldName.equals( ((FieldInfo) o).fieldName);

		// Non-FieldInfo objects are compared by their toString, so a plain String name matches.
		return this.fieldName.equals( o.toString() );
	}	

	public boolean isBadField() {
		return _badField;
	}

	public String getLastErrorDesc(){
		return _lastErrorDesc;
	}

	public void setBadField( String msg ) {
		this._badField = true;
		this._lastErrorDesc = msg;
	}

	/**
	 * Orders by attribute number only, so it does not match equals.
	 */
	public int compareTo( Object o ) {
		if (this.attributeNumber > ((FieldInfo)o).attributeNumber)
			return 1;
		if (this.attributeNumber < ((FieldInfo)o).attributeNumber)
			return -1;

		return 0;   
	}

	public String getComment() {
		return this._sComment;
	}
	
	public String getJSONReplacement(TableType type, String AssociationName) {
		
		// JSON path extraction applies only to TWO_COLUMN_JSON, non-"tbl." associations and
		// non-PostgreSQL; everything else returns extractStatement.
		if ( type == TableType.TWO_COLUMN_JSON && !AssociationName.startsWith("tbl.") && !(this._specific instanceof PostgresqlSpecific)){

			if (this.extractStatement == null) return null;
			String JSONTemplate = "json_value(%s.XMLRECORD,'$.%s%s' RETURNING VARCHAR2)" ;
			String jPathSelector = Util.camelCase(this.fieldName, false);
			if( this.isMV){
				// Multi-value fields read only the first element ("[0]").
				return String.format(JSONTemplate, this._sAlias, jPathSelector, "[0]");
			}
			else if (this instanceof PField ){
				// For PFields a format template is returned, not a finished expression; the caller
				// fills the column name and path.
				return "%s  VARCHAR2(4000)  PATH '$.%s'";						// For PFields, a path template is returned

			}
			else {
				return String.format(JSONTemplate, this._sAlias, jPathSelector, "");	
			}
			
		}
		else {
			return this.extractStatement;	
		}
		
	}

}
