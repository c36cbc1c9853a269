/*
 * Holds one named value of a recorded unit-test call as both a string and a jVar, plus a check
 * flag and a criteria text. It keeps a cached hash built from group, index and the string form of
 * the value. The constructors, setjVar, setStringValue, setGroup, setIndex and readObject all call
 * computeHash, so the hash follows each change made through them. The table, record, type, group
 * and index accessors are fixed stubs, and Java serialization is handled by the private
 * writeObject/readObject pair.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.api.UnitTestCommon;
import com.fendenor.tafj.common.exception.ForbiddenModificationException;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class tUnitTestParam implements IUnitTestParam, Serializable
{
    private static final long serialVersionUID = 7326796337671637919L;
    private String            value            = null;
    private boolean           needToCheck      = true;
    private jVar              jv               = null;
    private int               hash             = 0;
    private String            name             = null;
    /**
     * getCriteria turns a null criteria into "", and writeObject writes it as "".
     */
    private String            Cryteria         = null;

    public tUnitTestParam(String name, String value, boolean checkable)
    {
        this.value = value;
        this.needToCheck = checkable;
        // The jVar is built from the text, so getStringValue later reads from jv rather than from
        // value.
        this.jv = jVarFactory.get(value);
        setName(name);
        computeHash();
    }

    public tUnitTestParam(String name, jVar jv, boolean checkable)
    {
        this.jv = jv;
        // This constructor calls jv.toString() directly, so jv must not be null here; the
        // two-argument constructor maps a null jVar to "".
        this.value = jv.toString();
        this.needToCheck = checkable;
        setName(name);
        computeHash();
    }

    public tUnitTestParam(String name, jVar jv)
    {
        this.jv = jv;
        this.value = (jv != null) ? jv.toString() : "";
        this.needToCheck = true;
        setName(name);
        computeHash();
    }
    
    public String getCriteria()
    {
        return (Cryteria != null) ? Cryteria : "";
    }
    
    public void setCryteria(String cryteria)
    {
        Cryteria = cryteria;
    }

    public void setjVar(jVar jv)
    {
        this.jv = jv;
        // value is left as it was; getStringValue reads jv whenever it is non-null, so the new
        // hash follows the new jVar.
        computeHash();
    }

    public jVar getjVar()
    {
        return jv;
    }

    public String getStringValue()
    {
        if (jv != null)
        {
            // For a dimensioned jVar, the elements at indexes 1 up to aSize() - 1 are joined; for
            // example, aSize() 4 joins elements 1, 2 and 3.
            if (jv.aSize() > 0)
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 1; i < jv.aSize(); i++)
                {
                    // The separator is added only once text exists, so leading empty elements add
                    // no separator.
                    if (sb.length() > 0)
                        sb.append(UnitTestCommon.ArraySeparator);
                    sb.append(jv.aGet(new int[] { i }));
                }
                return sb.toString();
            }
            else
                return jv.toString();
        }
        else
            return (value != null) ? value : "";
    }

    public void setStringValue(String v)
    {
        value = v;
        // With no jVar, only the string is stored and the hash is built from it.
        if (jv != null)
        {
            jv.reset();
            String[] array = UnitTestCommon.splitIt(v, '\u21b7');
            if (array.length > 1)
            {
                jv.aDim(new int[] { array.length });
                for (int i = 0; i < array.length; i++)
                {
                    jv.aGet(new int[] { i + 1 }).set(array[i]);
                }
            }
            else
                jv.set(v);
        }
        // Rehashes so that equals reflects the new value.
        computeHash();
    }

    public boolean needToCheck()
    {
        return needToCheck;
    }

    public void setNeedToCheck(boolean needToCheck)
    {
        this.needToCheck = needToCheck;
    }

    /**
     * Writes fields in a fixed order that readObject reads back in the same order; a flag written
     * before the jVar tells readObject whether it is set, and a null jVar is written and read too.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {

        out.writeUTF(value);
        out.writeBoolean(needToCheck);
        out.writeBoolean(jv != null);
        out.writeUnshared(jv);
        out.writeUTF((name != null) ? name : "");
        out.writeUTF((Cryteria != null) ? Cryteria : "");
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        value = in.readUTF();
        needToCheck = in.readBoolean();
        if (in.readBoolean())
        {
            jv = (jVar) in.readUnshared();
        }
        else
            in.readUnshared();
        name = in.readUTF();
        Cryteria = in.readUTF();
        // The hash field is not written, so it is rebuilt after the other fields are restored.
        computeHash();
    }

    public String getGroup()
    {
        return null;
    }

    public void setGroup(String group) throws ForbiddenModificationException
    {
        computeHash();
    }

    public int getIndex()
    {
        return 0;
    }

    public void setIndex(int index) throws ForbiddenModificationException
    {
        computeHash();
    }

    public void computeHash()
    {
        // With group null and index 0, a value "ABC" hashes the text "null[0]ABC".
        hash = (getGroup() + "[" + getIndex() + "]" + getStringValue()).hashCode();
    }

    public int hashCode()
    {
        return hash;
    }

    public boolean equals(Object o)
    {
        // Only cached hashes are compared, so parameters with different names but equal string
        // values are equal, and so is any object whose hashCode matches.
        return o != null && o.hashCode() == hashCode();
    }

    public String getTableName()
    {
        return null;
    }

    public void setTableName(String tableName)
    {
    }

    public String getRecordId()
    {
        return null;
    }

    public void setRecordId(String recordId)
    {
    }

    public String getRecord()
    {
        return null;
    }

    public void setRecord(String record)
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // A null name becomes "N/A"; otherwise only the text before the first "(" is kept, so
        // "AMOUNT(1)" becomes "AMOUNT".
        if (name == null)
            this.name = "N/A";
        else
        {
            int p = name.indexOf("(");
            if (p >= 0)
                this.name = name.substring(0, p);
            else
                this.name = name;
        }
    }

    public int getType()
    {
        return 0;
    }

    public void setType(int type)
    {
    }

    public IUnitTestParam clone()
    {
        // The copy goes through the two-argument constructor with a cloned jVar, so needToCheck
        // resets to true, criteria is not copied, and value is rebuilt from the jVar ("" when it
        // is null).
        return new tUnitTestParam(name, (jv != null) ? (jVar)jv.clone() : null);
    }
}
