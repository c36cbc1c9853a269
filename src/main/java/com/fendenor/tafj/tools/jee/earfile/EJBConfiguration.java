/*
 * Configuration for a session bean. It adds OFS settings and data source names that are captured
 * while entries are added, rather than kept in the inherited lists. addEnvEntry moves the
 * ofsSource and ofsTimeout entries into their own fields. addResourceRef records the default and
 * locking data sources by name. Every other entry goes to the inherited lists as in
 * BeanConfiguration.
 */
package com.fendenor.tafj.tools.jee.earfile;

import com.fendenor.tafj.common.constants.ConstantsAppServer;

/**
 * Configuration object for session EJB
 *
 */
public class EJBConfiguration extends BeanConfiguration
{
    
    /**
     * Element names for the ejb-jar.xml fields this class fills.
     */
    public static final String classNameTag = "ejb-class";
    public static final String beanNameTag = "ejb-name";
    public static final String transactionManagementModeTag = "transaction-type";
    public static final String ofsSourceTag = "ofsSource";
    public static final String ofsTimeOutTag = "ofsTimeout";

    /**
     * Linked message bean configuration, set and read only through its accessors.
     */
    private MDBConfiguration mdbConfiguration;
    
    //To hold the original data source connection    
    private String dataSource;
    //To hold the locking data source connection
    private String lockingDataSource;

    private String ofsSource;
    
    private String ofsTimeout;
    
    public EJBConfiguration()
    {
    }

    public String getOfsSource()
    {
        return ofsSource;
    }

    public void setOfsSource(String ofsSource)
    {
        this.ofsSource = ofsSource;
    }

    public String getOfsTimeout()
    {
        return ofsTimeout;
    }

    public void setOfsTimeout(String ofsTimeout)
    {
        this.ofsTimeout = ofsTimeout;
    }

    @Override
    public void addEnvEntry(EnvEntry envEntry)
    {
        // Matching uses the truncated entry name. An ofsSource or ofsTimeout entry only sets its
        // field and never reaches envEntries, and a later entry with the same name overwrites the
        // earlier value.
        if (ofsSourceTag.equals(envEntry.getNameTrunc()))
        {
            setOfsSource(envEntry.getValue());
        }
        else if (ofsTimeOutTag.equals(envEntry.getNameTrunc()))
        {
            setOfsTimeout(envEntry.getValue());
        }
        else
        {
            this.envEntries.add(envEntry);
        }
    }    
    
    @Override
    public void addResourceRef(ResourceRef resourceRef)
    {
        // The test is reversed: it passes when the ref name is a suffix of the constant. The full
        // JNDI name or a trailing part of it both match. A matching default data source ref is
        // only recorded in dataSource and is not added to resourceRefs.
        if (ConstantsAppServer.DEFAULT_RESSOURCE_DATASOURCE_NAME.endsWith(resourceRef.getName()))
        {
            setDataSource(resourceRef.getName());
        }
        else if ("java:comp/env/jdbc/t24LockingDataSource".endsWith(resourceRef.getName()))
        {
            // The locking data source ref, unlike the default one, stays in resourceRefs and is
            // also recorded by name.
            this.resourceRefs.add(resourceRef);
            setLockingDataSource(resourceRef.getName());
        }
        else
        {
            this.resourceRefs.add(resourceRef);
        }
    }

    public String getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(String dataSource)
    {
        this.dataSource = dataSource;
    }
    
    public MDBConfiguration getMdbConfiguration()
    {
        return this.mdbConfiguration;
    }

    public void setMdbConfiguration(MDBConfiguration mdbConfiguration)
    {
        this.mdbConfiguration = mdbConfiguration;
    }

    public String getLockingDataSource()
    {
        return lockingDataSource;
    }

    public void setLockingDataSource(String lockingDataSource)
    {
        this.lockingDataSource = lockingDataSource;        
    }    

}
