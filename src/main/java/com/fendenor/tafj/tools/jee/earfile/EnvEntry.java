package com.fendenor.tafj.tools.jee.earfile;

/**
 * An env-entry of a bean (ejb-jar.xml): name, type and value.
 */
public class EnvEntry
{
    private String name;
    private String type;
    private String value;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * The name without the path of its injection target, e.g. "ofsSource" for
     * "com.fendenor.tafj.ejb.T24Bean/ofsSource".
     */
    public String getNameTrunc()
    {
        // A null name gives null. Without a '/', lastIndexOf returns -1 and the whole name is
        // kept; "a/b/c" gives "c".
        return name == null ? null : name.substring(name.lastIndexOf('/') + 1);
    }
}
