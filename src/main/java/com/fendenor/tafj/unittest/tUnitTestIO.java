/*
 * Wraps one table record as a unit test parameter, identified by a type (READ 0 or WRITE 1), a
 * table name and a record id. Those three feed the cached hash that also drives equals, so two
 * blocks that differ only in record content count as equal. The record doubles as the string
 * value. The group, index and name parts of the interface return null or 0, and their setters
 * change nothing.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.exception.ForbiddenModificationException;

import java.io.Serializable;

/**
 * Data block holding a record of a table, identified by type, table name and record id.
 */

public class tUnitTestIO implements Serializable, IUnitTestParam
{

    private static final long serialVersionUID = -1291715986619031808L;
    private String            _tableName;
    private String            _id;
    private String            _record;
    private int               hash             = 0;

    /**
     * Criteria text; getCriteria turns null into an empty string.
     */
    private String            Cryteria         = null;
    private int               _type;

    public static int         READ             = 0;
    public static int         WRITE            = 1;

    /**
     * Creates a new instance of tUnitTestIO
     * 
     * @param Type
     * @param tableName
     * @param id
     * @param record
     */
    protected tUnitTestIO(int Type, String tableName, String id, String record)
    {
        _type = Type;
        _tableName = tableName;
        _id = id;
        _record = record;
        computeHash();
    }

    @Override
    public String getCriteria()
    {
        return Cryteria != null ? Cryteria : "";
    }

    @Override
    public void setCryteria(String _Cryteria)
    {
        this.Cryteria = _Cryteria;
    }

    @Override
    public String getTableName()
    {
        return _tableName;
    }

    public void setTableName(String newTableName)
    {
        _tableName = newTableName;
        computeHash();
    }

    /**
     * @return Returns the _id.
     */
    @Override
    public String getRecordId()
    {
        return _id;
    }

    public void setRecordId(String newId)
    {
        _id = newId;
        computeHash();
    }

    /**
     * Record content is not part of the identity, so unlike the table, id and type setters this
     * one leaves the hash alone.
     */
    @Override
    public void setRecord(String newContent)
    {
        _record = newContent;
    }

    /**
     * @return Returns the value of _record.
     */
    @Override
    public String getRecord()
    {
        return _record;
    }

    @Override
    public String getStringValue()
    {
        return _record;
    }

    @Override
    public void setStringValue(String group)
    {
        _record = group;
    }

    @Override
    public boolean needToCheck()
    {
        return false;
    }

    public void setNeedToCheck(boolean value)
    {

    }

    @Override
    public String getGroup()
    {
        return null;
    }

    public void setGroup(String group) throws ForbiddenModificationException
    {
    }

    @Override
    public int getIndex()
    {
        return 0;
    }

    public void setIndex(int index) throws ForbiddenModificationException
    {
    }

    /**
     * For type 0, table T and id X the hashed string is 0-T[X]; a null table or id appears as null
     * in it.
     */
    @Override
    public void computeHash()
    {
        this.hash = (_type + "-" + this.getTableName() + "[" + this.getRecordId() + "]").hashCode();
    }

    /**
     * A stored 0 causes the hash to be computed again from the current type, table and id before
     * it is returned.
     */
    @Override
    public int hashCode()
    {
        if (this.hash == 0)
            computeHash();
        return this.hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality means equal hashes, so two objects with the same type, table and id are equal
        // whatever their records are; null is not equal.
        return obj != null && hashCode() == obj.hashCode();
    }

    @Override
    public String getName()
    {
        return null;
    }

    public void setName(String newName)
    {

    }

    @Override
    public int getType()
    {
        return this._type;
    }

    public void setType(int newType)
    {
        this._type = newType;
        computeHash();
    }

    /**
     * @see com.fendenor.tafj.common.api.IUnitTestParam#clone()
     */
    @Override
    public IUnitTestParam clone()
    {
        // Builds a new block from the same four fields; the Criteria value is not carried over.
        return new tUnitTestIO(_type, _tableName, _id, _record);
    }

}
