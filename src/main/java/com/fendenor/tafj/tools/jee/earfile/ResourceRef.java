package com.fendenor.tafj.tools.jee.earfile;

/**
 * A resource-ref of a bean (ejb-jar.xml): its name (replaced by the JNDI name of the server's binding), description, type and auth.
 */
public class ResourceRef
{
    /**
     * Only the name can be read back; description, type and auth are stored through their setters
     * and have no getters here.
     */
    private String name;
    private String description;
    private String type;
    private String auth;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setAuth(String auth)
    {
        this.auth = auth;
    }
}
