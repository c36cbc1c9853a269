package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.api.UnitTestCommon;
import com.fendenor.tafj.common.exception.ForbiddenModificationException;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.io.Serializable;

/**
 * This is data block containing a single common variable value.
 * Such data object are managed in the unit testing framework to store values of the used common variables and values of
 * all modified common variables. Common variable data blocks storing the used common variable values are used when
 * loading a common variable. The used values are later restored in the common variable when the routine is restarted
 * by the framework. The generated unit testing application creates such common variable data blocks and inserts code
 * lines to save all modified common variables in a such a block.
 * 
 */

public class tUnitTestCommon implements Serializable, IUnitTestParam
{

    private static final long serialVersionUID = 2458387220968858227L;
    /**
     * The group name and index are the only inputs to the hash, so changing the block or id moves
     * this object to another hash bucket.
     */
    private String            _CommonBlock;
    private int               _nCommonId;
    private jVar              _jvCommon;
    private int               hash             = 0;
    private String            name             = null;
    private boolean           modified         = false;

    private String            Cryteria         = null;

    /**
     * Creates a new instance of tUnitTestCommon
     * 
     * @param name name of the common value
     * @param Commonblock name of the common block
     * @param CommonId id of the common variable
     * @param common common value
     */
    protected tUnitTestCommon(String name, String Commonblock, int CommonId, jVar common)
    {
        _CommonBlock = Commonblock;
        _nCommonId = CommonId;
        _jvCommon = common;
        this.name = name;
        // The hash is cached, so every setter that changes the group or index must call
        // computeHash again.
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
    public boolean equals(Object obj)
    {
        // Two objects count as equal when their hashes match, so any two objects whose group and
        // index give the same "GROUP[index]" string are equal, even if their values differ; null is
        // not equal.
        return obj != null && obj.hashCode() == this.hashCode();
    }

    /**
     * Gets the common block name
     * 
     * @return the common block name
     */
    public String getCommonBlock()
    {
        return _CommonBlock;
    }

    /**
     * Gets the position of the common variable
     * 
     * @return id of the common variable in a common block
     */
    public int getCommonId()
    {
        return _nCommonId;
    }

    /**
     * Gets the common value
     * 
     * @return common value
     */
    public jVar getCommon()
    {
        return _jvCommon;
    }

    /**
     * Sets the common value
     * 
     * @param common the new common value
     */
    public void setCommon(jVar common)
    {
        // The value does not feed the hash, so this recompute leaves the hash as it was.
        _jvCommon = common;
        computeHash();
    }

    @Override
    public String toString()
    {
        // This throws a NullPointerException when the common value is null, unlike getStringValue,
        // which returns an empty string.
        return _CommonBlock + "(" + _nCommonId + ") : " + _jvCommon.toExternalString();
    }

    @Override
    public String getGroup()
    {
        return _CommonBlock;
    }

    public void setGroup(String group) throws ForbiddenModificationException
    {
        _CommonBlock = group;
        computeHash();
    }

    @Override
    public int getIndex()
    {
        return _nCommonId;
    }

    public void setIndex(int index) throws ForbiddenModificationException
    {
        _nCommonId = index;
        computeHash();
    }

    @Override
    public String getStringValue()
    {
        if (_jvCommon != null)
        {
            // For an array, element 0 is skipped and elements 1 to aSize()-1 are joined with the
            // array separator, so a dimension of 3 yields "a" + separator + "b".
            if (_jvCommon.aSize() > 0)
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 1; i < _jvCommon.aSize(); i++)
                {
                    if (sb.length() > 0)
                        sb.append(UnitTestCommon.ArraySeparator);
                    sb.append(_jvCommon.aGet(new int[] { i }));
                }
                return sb.toString();
            }
            else
                return _jvCommon.toString();
        }
        else
            return "";
    }

    @Override
    public void setStringValue(String group)
    {
        if (_jvCommon == null)
            _jvCommon = jVarFactory.get();
        // The old content, including any array dimension, is cleared before the new text is
        // parsed.
        _jvCommon.reset();
        String[] lines = UnitTestCommon.splitIt(group, '\u21b7');
        // If the text splits into two or more parts, the value becomes an array with one-based
        // elements; for example, "A↷B" gives a dimension of 2 with element 1 = "A" and element 2 =
        // "B". Otherwise the whole text is stored as a scalar.
        if (lines.length > 1)
        {
            _jvCommon.aDim(new int[] { lines.length });
            for (int i = 0; i < lines.length; i++)
                _jvCommon.aGet(new int[] { i + 1 }).set(lines[i]);
        }
        else
            _jvCommon.set(group);
        computeHash();
    }

    public static void main(String[] args)
    {
        UnitTestCommon.splitIt("1,,2,,3", ',');
        UnitTestCommon.splitIt("1,,2,,3,,", ',');
        UnitTestCommon.splitIt(",,1,,2,,3", ',');
        UnitTestCommon.splitIt("", ',');
        UnitTestCommon.splitIt(",,,,", ',');
        System.out.println("stop");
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
    public void computeHash()
    {
        this.hash = (this.getGroup() + "[" + this.getIndex() + "]").hashCode();
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }

    @Override
    public String getTableName()
    {
        return null;
    }

    public void setTableName(String newTableName)
    {
    }

    @Override
    public String getRecordId()
    {
        return null;
    }

    public void setRecordId(String newId)
    {
    }

    @Override
    public String getRecord()
    {
        return null;
    }

    @Override
    public void setRecord(String newContent)
    {
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    protected boolean isModified()
    {
        return modified;
    }

    protected void setModified(boolean modified)
    {
        this.modified = modified;
    }

    @Override
    public int getType()
    {
        return 0;
    }

    public void setType(int newType)
    {
    }

    @Override
    public IUnitTestParam clone()
    {
        // The value is cloned so the copy can be changed without touching this one; the criteria
        // and modified flag are not copied.
        return new tUnitTestCommon(name, _CommonBlock, _nCommonId, _jvCommon != null ? (jVar) _jvCommon.clone() : null);
    }

}
