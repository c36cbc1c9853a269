/*
 * Describes one table mapping: the dict name, the data table name with optional database and
 * schema, the storage type from TableType, and flags for read-only, right-justified and event
 * handling. It also holds optional column metadata and a JDBCSpecific handler used for view names.
 * getTableName does more than read: for a read-only table it splits a three-part name and caches
 * the database, schema and prefix in fields, which getDBSchema later reads, so call order matters.
 * clone builds a new descriptor sharing the same handler and copies the naming and flag fields,
 * but leaves metadata, batch size, cache name and the found flag at their defaults.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.io.Serializable;

/**
 * Represents a DICT file from JEDB
 */
public class jTableDescriptor implements Serializable, Cloneable
{
    private static final long serialVersionUID = -6749473141020304638L;
    final static transient Logger logger = LoggerFactory.getLogger("DATABASE");
    private String _sDictName = null;
    private String _sDatabase = null;
    private String _sSchema = null;
    private String _sTableName = null;
    private String _sTableNameRO = null;
    private String _sDBSchemaRO = null;
    private TableType _type = TableType.TWO_COLUMN_XML;
    private boolean _bIsRightJustified = false;
    private String recId = null;
    private boolean _bFoundInDB = false;
    private boolean _bisReadOnly = false;
    private String _sAssociate = null;
    private String pDateAlias = null;
    /**
     * Public and shared by reference with clones; getViewName(String) calls it whenever a schema
     * is set, so it must be non-null then.
     */
    public JDBCSpecific dbspecific = null;
    private jTableMetaData metaData = null;
    private Integer batchWriteRows = null;
    private String cacheName = null;
    private boolean _bEventEnabled = false;
    private boolean _bDeleteEventEnabled = false;
    /**
     * Stays -1 until set_TableId is called; clone carries the value over.
     */
    private int _nTableId = -1;

    public jTableDescriptor(JDBCSpecific specific)
    {
        dbspecific  = specific;
    }

    @Override
    public Object clone()
    {
        // Metadata is not copied, so getPrimaryKeyName on the copy returns plain RECID until
        // setTableMetaData is called on it.
        jTableDescriptor newTD = new jTableDescriptor(dbspecific);
        newTD._sTableName = _sTableName;
        newTD._sDictName = _sDictName;
        newTD._type = _type;
        newTD._bIsRightJustified = _bIsRightJustified;
        newTD._bisReadOnly = _bisReadOnly;
        newTD._bEventEnabled = _bEventEnabled;
        newTD._bDeleteEventEnabled = _bDeleteEventEnabled;
        newTD._sAssociate = _sAssociate;
        newTD._sTableNameRO = _sTableNameRO;
        newTD._sDBSchemaRO = _sDBSchemaRO;
        newTD.recId = recId;
        newTD.pDateAlias = pDateAlias;
        newTD._sDatabase = _sDatabase;
        newTD._sSchema = _sSchema;
        newTD._nTableId = _nTableId;
        return newTD;
    }

    static final String WHERE_RECID_CLAUSE   = " WHERE RECID = ? ";

    public String getPrimaryKeyName()
    {
        // Without metadata the default key column RECID is returned unquoted; with metadata the
        // column name is wrapped in double quotes, e.g. ID becomes "ID".
        if (metaData == null)
            return "RECID";
        else
            return "\""+metaData.getPrimaryKeyColumnName()+"\"";
    }

    public jTableMetaData getMetadata()
    {
        return metaData;
    }

    public JDBCSpecific getSpecific()
    {
        return dbspecific;
    }

    /**
     * Get the DictName.
     * @return the DictName.
     */
    public String getDictName()
    {
        return _sDictName;
    }
    
    /**
     * Get the DictName with quotes.
     * @return the DictName.
     */
    public String getDictNameWithQuotes()
    {
        String dictName = null;
        // A null name or one already holding a quote is returned as is; otherwise F.CUSTOMER
        // becomes "F.CUSTOMER".
        if (_sDictName == null || _sDictName.contains("\"")) {
        	dictName = _sDictName;
        } else {
        	dictName = "\"" + _sDictName +"\"";
        }
        return dictName;
    }
    /**
     * Get the associated database and schema for a read only table
     * @return DATABASE.SCHEMA
     */
    public String getDBSchema()
    {
       StringBuffer sb = new StringBuffer();
       // Explicit database and schema win and are joined with a dot; otherwise the prefix cached
       // by getTableName for a read-only table is used, and null comes back if neither is known.
       if (_sDatabase != null && _sSchema != null)
       {
           sb.append(_sDatabase).append('.').append(_sSchema);
       }
       else
       {
           if (_sDBSchemaRO == null)
               return null;
           else
               sb.append(_sDBSchemaRO);
       }
       return sb.toString();
    }

    /**
     * Get the TableName portion of the DATA part of the FD.
     * Returns SCHEMA.TABLE_NAME format; can be used with statements.
     * @return the TableName.
     */
    public String getTableName()
    {
        StringBuffer sb = null;
        if (_bisReadOnly)
        {
        	if (_sTableNameRO == null)
        	{
        		// For a read-only name such as "DB.SCH.TAB" this stores database "DB", schema
        		// "SCH", prefix "DB.SCH" and table "TAB", and returns "SCH.TAB". A name with fewer
        		// dots is taken as it stands.
        		int firstDotLoc = _sTableName.indexOf('.');
        		// With no dot, firstDotLoc is -1 and the second search starts at 0, so it also
        		// finds nothing and the name is kept whole.
        		int secondDotLoc = _sTableName.indexOf('.', firstDotLoc + 1);
        		if (firstDotLoc != -1 && secondDotLoc != -1)
        		{
        			_sDatabase = _sTableName.substring(0, firstDotLoc );
        			_sSchema = _sTableName.substring(firstDotLoc + 1, secondDotLoc );
        			_sDBSchemaRO = _sTableName.substring(0, secondDotLoc );
        			_sTableNameRO = _sTableName.substring(secondDotLoc + 1, _sTableName.length());
        			// _sSchema was just set from the name, so this always returns the
        			// schema-qualified form.
        			return (_sSchema != null) ? _sSchema + "." + _sTableNameRO : _sTableNameRO;
        		}
        		else if (_sSchema != null)
        			return _sSchema + "." + _sTableName;
        		return _sTableName;
        	}

        	// Later calls reuse the cached split without parsing again, so changing the table name
        	// after the first call does not change the read-only result.
        	if (_sSchema != null)
        		return _sSchema + "." + _sTableNameRO;
        	return _sTableNameRO;
        }
        
        if (_bisReadOnly)
        {
        	_sDBSchemaRO = _sDatabase + "." + _sSchema;
        	_sTableNameRO = _sTableName;
        	return _sTableNameRO;        	
        }
        else if (_sSchema != null)
        {
            // Writable tables get SCHEMA.TABLE when a schema is set, the bare name otherwise, and
            // null when no table name has been set.
            sb = new StringBuffer();
            sb.append(_sSchema).append('.').append(_sTableName);
        }
        else if (_sTableName != null)
        {
            sb = new StringBuffer();
            sb.append(_sTableName);
        }
        return (sb==null) ? null : sb.toString();
    }

    /**
     * Get the TYPE.
     * @return the TYPE.
     */
    public TableType getType()
    {
        return _type;
    }

    public boolean isRightJustified()
    {
        return _bIsRightJustified;
    }
    public boolean isReadOnly()
    {
        return _bisReadOnly;
    }
    public void setReadOnly(boolean bReadOnly)
    {
        _bisReadOnly = bReadOnly;
    }
   
    public boolean dfIsEventEnabled()
    {
        return _bEventEnabled;
    }

    public void dfSetEventEnabled(boolean bEventEnabled)
    {
        _bEventEnabled = bEventEnabled;
    }

    public boolean dfIsDeleteEventEnabled()
    {
        return _bDeleteEventEnabled;
    }

    public void dfSetDeleteEventEnabled(boolean bDelEventEnabled)
    {
        _bDeleteEventEnabled = bDelEventEnabled;
    }

    /**
     * Get the Associate.
     * @return the Associate.
     */
    public String getAssociation()
    {
        return _sAssociate; 
    }
    /**
     * Set the Associate.
     */
    public void setAssociation(String sAssoc)
    {
        _sAssociate = sAssoc;
    }


    /**
     * Set the DictName
     * @param sDict
     */
    public void setDictName(String sDict)
    {
        _sDictName = sDict;
    }
    /**
     * Set TableName
     * @param sName
     */
    public void setTableName(String sName)
    {
    	// A leading quote causes the first and last characters to be dropped, e.g. "CUST" is
    	// stored as CUST; the last character is removed without checking that it is a quote.
    	if (sName != null && sName.length() > 0 &&
    		sName.charAt(0) == '"')
    		sName = sName.substring(1, sName.length()-1);
        _sTableName = sName;
    }
    /**
     * Set the TYPE.
     */
    public void setType(TableType type)
    {
        _type = type;
    }
    /**
     * Set Right Justified.
     */
    public void setIsRigthJustified(boolean bJust)
    {
        _bIsRightJustified = bJust;
    }

    /**
     * Get the record ID
     */
    public String getRecId()
    {
        return recId;
    }

    /**
     * Set the record ID
     */
    public void setRecId(String sRecId)
    {
        recId = sRecId;
    }

    /**
     * Set the found in database flag
     * @param bFound
     */
    public void setFoundInDB(boolean bFound)
    {
        _bFoundInDB = bFound;
    }

    /**
     * Was the jTableDescriptor found in the database?
     * @return the boolean.
     */
    public boolean isFoundInDB()
    {
        return _bFoundInDB;
    }

    /**
     * Associate TableMetaData with the Table Descriptor
     * @param mData
     */
    public void setTableMetaData(jTableMetaData mData)
    {
        metaData = mData;
    }
    
    public String getPDateAlias()
    {
      return pDateAlias;
    }
    
    public void setPDateAlias(String pDateAlias)
    {
      this.pDateAlias = pDateAlias;
    }

    @Override
    /**
     * Return a meaningful toString, used among others in error messages.
     */
    public String toString()
    {
        // Uses the raw table name rather than getTableName, so building an error message never
        // triggers the read-only split.
        if (_type == null)
            return super.toString();
        return " FD: "+_type.getDescription()+" DICT: "+_sDictName+" DATA: "+_sTableName;
    }

    public void setCacheName(String name)
    {
        cacheName = name;
    }
    public String getCacheName()
    {
        return cacheName;
    }

    public void setBatchWrite(String sBatch)
    {
    	// Cleared first so that an unparsable or null input leaves getBatchWrite returning null
    	// rather than an earlier value.
    	batchWriteRows = null;
        try
        {
          batchWriteRows = Integer.parseInt(sBatch);
        }
        catch (Exception e)
        {
            logger.error("Error parsing batch write for : "+this);
        }
    }
    public Integer getBatchWrite()
    {
        return batchWriteRows;
    }
    public String getDatabase()
    {
        return _sDatabase;
    }
    public String getSchema()
    {
         return _sSchema;
    }
    
    public void setSchema(String sSchema)
    {
    	_sSchema = sSchema;
    }
    
    public void setDatabase(String sDatabase)
    {
    	_sDatabase = sDatabase;
    }

    /**
     * Returns the stored name as set, already stripped of surrounding quotes and never split for
     * read-only use.
     */
    public String getTableNameWithoutSchema()
    {
        return _sTableName;
    }

    public static String getViewName(String sTablename, String sMFP)
    {
    	// Without a dot or a leading quote the prefix is simply prepended, e.g. V_ and CUST give
    	// V_CUST.
    	String sViewName = sMFP + sTablename;
    	int firstDotLoc = sTablename.indexOf('.');
    	if (firstDotLoc != -1)
    	{
    		// firstDotLoc is taken again after quotes are stripped, so the split point matches
    		// the unquoted name.
    		sTablename = sTablename.replaceAll("\"","");
    		firstDotLoc = sTablename.indexOf('.');
    		// For example, SCH."CUST" with prefix V_ is stripped to SCH.CUST and becomes
    		// SCH."V_CUST"; the schema part is left unquoted.
    		sViewName = sTablename.substring(0,firstDotLoc+1) + "\"" +
              sMFP + sTablename.substring(firstDotLoc+1,sTablename.length()) + "\"";
    	}
    	else if (sTablename.startsWith("\""))
    	{
			// A quoted name without a dot keeps its quotes with the prefix moved inside, e.g.
			// "CUST" becomes "V_CUST".
			sViewName = "\"" + sMFP + sTablename.replaceFirst("\"", "");    		
    	}
    	return sViewName;
    }
    
    public String getViewName(String sMFP)
    {
        StringBuffer sb = new StringBuffer();
        // With a schema the format is left to the database handler; without one the prefixed name
        // is quoted, e.g. "V_CUST".
        if (_sSchema != null)
            sb.append(dbspecific.getViewName(sMFP, _sSchema, getTableNameWithoutSchema()));
        else
      	    sb.append('"').append(sMFP).append(getTableNameWithoutSchema()).append('"');
        return sb.toString();
    }

    public String getViewNameWithoutSchema(String sMFP)
    {
        StringBuffer sb = new StringBuffer();
        // Same quoted form as the no-schema case above, ignoring any schema that is set.
        sb.append('"').append(sMFP).append(getTableNameWithoutSchema()).append('"');
        return sb.toString();
    }

    public int get_TableId()
    {
        return _nTableId;
    }

    public void set_TableId(int nTableId)
    {
        _nTableId = nTableId;
    }
}
