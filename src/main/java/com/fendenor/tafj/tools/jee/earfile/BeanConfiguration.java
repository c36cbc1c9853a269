/*
 * Abstract holder for the settings of one bean entry: its names, transaction mode, pool and thread
 * limits, and lists of environment entries, resource references and container transactions. The
 * base add methods append to their list every time; subclasses override addEnvEntry and
 * addResourceRef to move some entries into their own fields instead. The getters return the live
 * lists, so callers can change them directly. getFormattedPoolInfo caches its text on the first
 * call, so the pool settings must be set before it is read.
 */
package com.fendenor.tafj.tools.jee.earfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration bean for entries in the ejb-jar.xml
 *
 */
public abstract class BeanConfiguration
{
    //ex: <ejb-class>...</ejb-class>
    protected String className;
    //ex: <ejb-name>HLOAN</ejb-name>
    protected String beanName;
    /**
     * Kept as the raw text given to the setter; nothing here checks its value.
     */
    protected String transactionManagementMode;
    
    // Pool Management informations
    protected String poolName;
    /**
     * Pool and thread limits are kept as strings exactly as supplied, with no numeric parsing or
     * range check.
     */
    protected String poolMax;
    protected String poolMin;   
    protected String minThread;
    protected String maxThread;
    /**
     * Holds the name of the setting a thread limit came from. MDBConfiguration stores the
     * activation property name here, such as maxSessions, next to its value.
     */
    protected String minThreadName;
    protected String maxThreadName;

    /**
     * Created empty with the object, so the add methods and getters never see a null list.
     */
    protected List<EnvEntry>            envEntries           = new ArrayList<EnvEntry>();
    protected List<ResourceRef>         resourceRefs         = new ArrayList<ResourceRef>();
    protected List<ContainerTransaction> containerTransactions =  new ArrayList<ContainerTransaction>();

    /**
     * Cache for getFormattedPoolInfo. Once set, later changes to the pool fields are not reflected
     * in it.
     */
    private String formattedPoolInfo;
    
    /**
     * Defaults to false and changes only through setIgnoreStuckThread.
     */
    private boolean ignoreStuckThread;

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getBeanName()
    {
        return beanName;
    }

    public void setBeanName(String beanName)
    {
        this.beanName = beanName;
    }

    public String getTransactionManagementMode()
    {
        return transactionManagementMode;
    }

    public void setTransactionManagementMode(String transactionManagementMode)
    {
        this.transactionManagementMode = transactionManagementMode;
    }

    public List<EnvEntry> getEnvEntries()
    {
        return envEntries;
    }

    public void addEnvEntry(EnvEntry envEntry)
    {
        this.envEntries.add(envEntry);
    }

    public List<ResourceRef> getResourceRefs()
    {
        return resourceRefs;
    }

    public void addResourceRef(ResourceRef resourceRef)
    {
        this.resourceRefs.add(resourceRef);
    }

    public List<ContainerTransaction> getContainerTransactions()
    {
        return containerTransactions;
    }

    public void addContainerTransaction(ContainerTransaction containerTransaction)
    {
        this.containerTransactions.add(containerTransaction);
    }

    public String getPoolName()
    {
        return poolName;
    }

    public void setPoolName(String poolName)
    {
        this.poolName = poolName;
    }

    public String getPoolMax()
    {
        return poolMax;
    }

    public void setPoolMax(String poolMax)
    {
        this.poolMax = poolMax;
    }

    public String getPoolMin()
    {
        return poolMin;
    }

    public void setPoolMin(String poolMin)
    {
        this.poolMin = poolMin;
    }       

    public String getFormattedPoolInfo()
    {
        // Built only on the first call. Each null part is skipped. For example, name "P1", min "2"
        // and max "10" give "P1 Min:2 Max:10". With only min "5" set, the result is " Min:5" with
        // a leading space.
        if (formattedPoolInfo == null)
        {
            StringBuilder bui = new StringBuilder(); 
            if (poolName != null) bui.append(poolName );
    
            if( poolMin !=null) bui.append(" Min:").append(poolMin);
    
            if( poolMax !=null) bui.append(" Max:").append(poolMax);
    
            formattedPoolInfo = bui.toString();
        }
        return formattedPoolInfo;
    }

    public String getMaxThread()
    {
        return this.maxThread;
    }
    
    public void setMaxThread(String maxThread)
    {
        this.maxThread=maxThread;
    }
        
    public String getMinThread()
    {
        return this.minThread;
    }

    public void setMinThread(String minThread)
    {
        this.minThread=minThread;
    }        
    
    public String getMaxThreadName()
    {
        return this.maxThreadName;
    }
    
    public void setMaxThreadName(String s)
    {
        this.maxThreadName=s;
    }
        
    public String getMinThreadName()
    {
        return this.minThreadName;
    }

    public void setMinThreadName(String s)
    {
        this.minThreadName=s;
    }

    public void setIgnoreStuckThread(boolean b)
    {
        this.ignoreStuckThread=b;
        
    }
    public boolean getIgnoreStuckThread()
    {
     return this.ignoreStuckThread;   
    }
}
