package com.fendenor.tafj.tools.jee.earfile;

/**
 * An activation-config-property of a message-driven bean (ejb-jar.xml): name and value.
 */
public class ActivationSpec
{
    /**
     * Matched by exact equals in MDBConfiguration, so the case and spelling of the property name
     * matter.
     */
    private String name;
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
