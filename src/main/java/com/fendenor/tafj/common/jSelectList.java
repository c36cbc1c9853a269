package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.dataaccess.DataAccessExecutor;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.MongodbSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Iterator;

/**
 * <DL>
 * <DT> <B>Type:</B>
 * <DD>Class
 * <p>
 * <DT> <B>Portability:</B>
 * <DD>Cross platform
 * <p>
 * <DT> <B>Description</B>
 * <DD>This is the core class that represents a select list.
 * <p>
 * Select lists come in two kinds: standard select lists and internal select lists. Standard select lists hold all the records of the select list.
 * Internal select lists are iterative: instead of holding all the records, they read them one at a time
 * from a database result set.
 * </DL>
 */
public class jSelectList extends DynArray {
    
    private static final long serialVersionUID = 8915847900752887347L;

    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    static final Logger selectListLogger = LoggerFactory.getLogger(TAFJDefaultLoggers.SELECTLIST.name());

    private String _sName = null;

    /**
     * Index of the first element.
     */
    private int _first = 0;

    /**
     * Index of the current element.
     */
    private int _current = 0;

    /**
     * Index of the last element.
     */
    private int _last = 0;

    boolean bDone = false;

    boolean bCleared = false;

    /**
     * Holds the actual number of records in the select list.
     */
    private int _nSize = 0;

    /**
     * Number of records read by READNEXT.
     */
    private int _nReadNextCount = 0;

    private boolean _embeddable = true;

    private boolean readListable = true;

    private boolean internalSelect = false;

    private ResultSet rs = null;

    private PreparedStatement statement = null;

    private String sql = null;

    private DataAccessExecutor dae = null;

    private String dBSchema = null;

    /**
     * Constructs a new dynamic array with a blank Select list.
     */
    public jSelectList() {
    	// Do nothing
    }

    public jSelectList(boolean internalSelect) {
    	this.internalSelect = internalSelect;
    }
    /**
     * Constructs a new dynamic array object. Member variables are initialized based on the
     * dynamic array object specified through the argument passed to this method
     * @param var
     */
    public jSelectList(jVar var) {
        // The dynamic array data is cloned, and an internal select keeps its executor, SQL and
        // schema but no open result set.
        super(var.get_data()._da.clone().getArray());
        if (var.getSelectList() != null && var.getSelectList().isInternalSelect()) {
        	dae = var.getSelectList().getDataAccessExecutor();
        	sql = var.getSelectList().getSql();
        	setDataAccessExecutor(dae, sql);
        	internalSelect = true;
        	dBSchema = var.getSelectList().getDBSchema();
        }
    }


    public void emptyIt() {
    	// close must run while internalSelect is still true, or the result set, statement and
    	// connection would be left open.
    	close();
    	this.internalSelect = false;
        this._first = 0;
        this._last = 0;
        this._sName = null;
        this._nSize = 0;
        this.bDone = false;
        this.bCleared = false;
        this._current = 0;
        this._nReadNextCount = 0;
        this._embeddable = true;
        this._cVal.reset(false, 0);
    }

    /**
     * Sets whether the select list is readlistable. By default, a select list is readlistable.
     *
     */
    public void setReadListable(boolean readListable){
    	this.readListable = readListable;
    }

    /**
     * Returns the read-list-ability status of a select list.
     *
     */
    public boolean isReadListable(){
    	return readListable;
    }

    /**
     * Clears the traversal state and size of the select list.
     */
    public void clear() {
    	// An internal list is also rewound to its first row; failures are only logged.
    	if (isInternalSelect()&&rs !=null) {
    	    try{
				rs.first();
			}catch(SQLException e){
				logger.error("jSelectList - Fail to clear result set", e);
			}
    	}
        this.bCleared = true;
        this._current = 0;
        this._last = 0;
        this.bDone = false;
        this._sName = null;
        this._nSize = 0;
        this._nReadNextCount = 0;
        this._embeddable = true;
    }

    /**
     * Appends a value to the select list.
     * @param value
     */
    public String put(String value) {
        return put(value, null);
    }

    public void fitToSize(){
    	if (!isInternalSelect()){
            if (super._cVal != null){
                super._cVal.fitToSize();
            }
    	} else {
    		logger.error("TAFJ is using a Internal Select list as a Select List.");
    	}
    }

    /**
     * Appends a value to the select list.
     * @param value
     */
    public String put(String value, CharArray element) {
    	if (!isInternalSelect()){
            // After clear the old contents stay in the buffer, but _first = 0 makes the next value
            // be appended without a leading FM, and counting restarts.
            if (this.bCleared) {
                this._first = 0;
                this._nSize = 0;
            } else if ((this._current != 0) || this.bDone) {
                clear();
                this._nSize = 0;
            }
            this.bCleared = false;

            // _first = 0 marks an empty list: the first value goes in bare, later ones are
            // FM-separated. For example, puts of "A" then "B" give _last = 2 and _nSize = 2.
            if (this._first == 0) {
                this._first = 1;
                this._last = 1;
                append(value);
            } else {
                append(ConstantsBasic.FM);
                append(value);
                this._last++;
            }
            this.bDone = false;

            this._nSize++;

    	} else {
    		logger.error("TAFJ is using a Internal Select list as a Select List.");
    	}
        return value;
    }

    public void doNotEmbbed() {
        this._embeddable = false;
    }

    public boolean isEmbeddable() {
        return this._embeddable;
    }

	public boolean isInternalSelect() {
		return internalSelect;
	}

	public void setInternalSelect(boolean localInternalSelect) {
		this.internalSelect = localInternalSelect;
	}

	private String getSql(){
		return sql;
	}

	public void setDataAccessExecutor(DataAccessExecutor dae, String sql){
    	this.dae = dae;
    	this.sql = sql;
	}

    /**
     * Generates a cloned dynamic array from the current object.
     */
    public jSelectList clone() {
        jSelectList clonevar = new jSelectList();

        clonevar._current = 0;
        clonevar._first = this._first;
        clonevar._last = this._last;
        clonevar.bDone = false;
        clonevar._sName = this._sName;
        clonevar.bCleared = false;
        clonevar._embeddable = this._embeddable;
        clonevar._nSize = this._nSize;

        this._cVal.copyTo(clonevar._cVal);
        if (internalSelect){
        	clonevar.setDataAccessExecutor(dae, sql);
        	clonevar.dBSchema=this.dBSchema;
        }
        clonevar.setInternalSelect(internalSelect);
        return clonevar;
    }

    /**
     * Returns the size of a select list
     *
     * @return the size
     */
    public int size() {
        return _nSize;
    }

    /**
     * Resets the index pointers and movement flags used for traversing the select list,
     * and moves an open result set before its first row.
     */
    public void reset() {
        this.bDone = false;
        this._current = 0;
        this.bCleared = false;
    	if (rs != null){
    		try{
				rs.beforeFirst();
			}catch(SQLException e){
				logger.error("jSelectList - Fail to reset", e);
			}
    	}
    }

    /**
     * Returns true if the dynamic array has been cleared.
     */
    public boolean isCleared() {
        return this.bCleared;
    }

    /**
     * Generates a DynArray clone of the current object.
     *
     * @see java.lang.Object#clone()
     */
    public DynArray cloneDynArray() {
        return super.clone();
    }

    /**
     * Reads the next record of the select list.
     * @return Character array containing the read value, or null when there is none
     */
    public char[] READNEXT() {
        if (this.bDone || this.bCleared) {
            return null;
        }

		if (!internalSelect){
	        // _current is pre-incremented, so the first call extracts field 1 and _current ends at
	        // the count of fields read.
	        DynArray extractDynArray = extract(++this._current, 1, 1);
	        // An empty field alone does not end the list; only an empty field at or past _nSize
	        // does, so empty entries inside the list are still returned.
	        if (extractDynArray.length() == 0 && this._current >= this._nSize) {
	            return null;
	        }

	        this._nReadNextCount++;

	        return extractDynArray.getInternal().getInternal();
		} else {
			// For MongodbSpecific every call hands the SQL to executeInternalSelect and returns
			// its result; no result set is kept and the JDBC path below is never reached.
			if (getDataAccessExecutor().getDBSpecific() instanceof MongodbSpecific) {
				try {
					return new CharArray(getDataAccessExecutor().getDBSpecific().executeInternalSelect(sql)).getInternal();
				} catch (SQLException e) {
					selectListLogger.error("jSelectList - Fail to readnext", e);
					throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{new IOException("Network error during internal select")});
				}
			}
			// The query runs only on the first READNEXT after construction, reset to a new list or
			// close, so the result set is opened lazily.
			if (this.rs == null){
				try{
					T24JDBCConnection connection = null;
					// With a schema set, the connection comes from doConnection and close leaves
					// it open; without one, the non-transactional connection is used and close
					// releases it.
					if (dBSchema!=null){
						connection = dae.doConnection(dBSchema);
					} else{
						connection = dae.getNonTransactionalConnection(true);
					}
					if (connection == null) {
						throw new SQLException("Connection is null");
					}
					// NUODBSpecific gets a forward-only cursor, so rs.first and rs.beforeFirst in
					// clear and reset may fail on it and are only logged there.
					if (connection.getDbSpecific() instanceof NUODBSpecific) {
						statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					} else {
						statement = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT );
					}
					// The guard added here is removed in close, so every opened result set must
					// pass through close.
					rs = statement.executeQuery();
					dae.connectionAddGuard(rs,sql);
				} catch (SQLException e) {
					selectListLogger.error("jSelectList - Fail to execute query", e);
					close();
					// A recoverable SQL error is reported as a network error, any other with its
					// cause, so a query that failed never reads as an empty list.
					if (e instanceof SQLRecoverableException){
						throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{new IOException("Network error during internal select")});
					}
					throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{e});
				}
			}
			if (rs!=null){
			    try {
			    	// Running out of rows closes everything, so a later READNEXT runs the query
			    	// again from the first row.
			    	if(!rs.next()){
			    		close();
			    		return null;
			    	}
			    	String value = rs.getString(1);
			    	CharArray extractDynArray = new CharArray(value);
			    	return extractDynArray.getInternal();
			    } catch (SQLException e) {
					selectListLogger.error("jSelectList - Fail to readnext", e);
					close();
			    	throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{new IOException("Network error during internal select")});
				}
			}

			return null;
		}
    }

    /**
     * Dependant on the readnext counter
     * @return the number of records not yet read
     */
    public int getRecsLeftToReadCount() {
        return this._nSize - this._nReadNextCount;
    }

    public final void setTableName(String sName) {
        this._sName = sName;
    }

    public final String getTableName() {
        return this._sName;
    }

    /**
     * An iterator over a list that was not cleared first resets the traversal; a cleared list is
     * returned unchanged.
     */
    public Iterator<String> iterator(){
        if (!this.bCleared) {
            reset();
        }

        return this;
    }

    public boolean hasNext() {
        return super.hasNext();
    }

    public String next() {
        String value = super.next();
        // The first call starts at _first; each later call moves one step forward.
        if (this._current == 0) {
            this._current = this._first;
        } else {
            this._current += 1;
        }
        if (this._current == 0) {
            this.bDone = true;

            clear();
            return null;
        }
        return value;
    }

    public void dumpVar(StringBuilder strBuffer) {
        super.dumpVar(strBuffer);
        strBuffer.append("SL: _current = ").append(this._current).append('\n');
        strBuffer.append("SL: _first = ").append(this._first).append('\n');
        strBuffer.append("SL: _last = ").append(this._last).append('\n');
        strBuffer.append("SL: bDone = ").append(this.bDone).append('\n');
        strBuffer.append("SL: _sName = ").append(this._sName).append('\n');
        strBuffer.append("SL: bCleared = ").append(this.bCleared).append('\n');
        strBuffer.append("SL: _embeddable = ").append(this._embeddable).append('\n');
        strBuffer.append("SL: _nSize = ").append(this._nSize).append('\n');
        strBuffer.append("SL: _cVal = ").append(this._cVal);
    }

	/**
	 * Clean all the resources for an internal select
	 */
    public void close(){
    	if (this.internalSelect) {
    		if (rs != null){
                try{
					rs.close();
				}catch(SQLException e) {
					// Do nothing
				}
				dae.connectionRemoveGuard(rs,sql);
				rs = null;
    		}
    		if (statement != null){
                try{
					statement.close();
				}catch(SQLException e) {
					// Do nothing
				}
				statement = null;
    		}
			// A connection from doConnection(dBSchema) is left open here.
			if (this.dBSchema==null) {
				dae.closeNonTransactionalConnection(true);
			}
    	}
    }

	private DataAccessExecutor getDataAccessExecutor() {
		return dae;
	}

	public void setDBSchema(String dbSchema) {
		this.dBSchema = dbSchema;
	}

	public String getDBSchema() {
		return dBSchema;
	}

	/**
	 * Return the current value of the _current position.
	 * @return _current value
	 */
	public int get_current() {
		return _current;
	}
}
