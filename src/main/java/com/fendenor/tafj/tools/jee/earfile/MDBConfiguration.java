/*
 * Configuration for a message-driven bean. It captures its destination, reply queue, connection
 * factory, formatter and data sources in dedicated fields while entries are added. addEnvEntry
 * takes out the formatter entry. addResourceRef records the data sources and takes out the
 * connection factory. addActivationSpec takes out the destination and, on JBoss only, the
 * max-thread properties. Whatever is not taken out stays in the inherited lists or in
 * activationSpecs. A link to the session bean's EJBConfiguration is held but is only set and read.
 */
package com.fendenor.tafj.tools.jee.earfile;

import com.fendenor.tafj.common.constants.ConstantsAppServer;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration bean for MDB
 *
 */
public class MDBConfiguration extends BeanConfiguration
{
    /**
     * Element names used for the bean's entries in ejb-jar.xml.
     */
    public static final String classNameTag = "ejb-class";
    public static final String beanNameTag = "ejb-name";
    public static final String transactionManagementModeTag = "transaction-type";
    public static final String ejbNameTag = "ejb-link";
    public static final String replyQueueTag = "message-destination-ref-name";
    public static final String replyQueueLinkTag = "message-destination-link";
    public static final String formatterTag = "defaultFormatter";
    /**
     * Despite its name, this holds a resource ref name that addResourceRef compares with equals,
     * not an element name.
     */
    public static final String connectionFactoryTag = "jms/TAFJQueueConnectionFactory";
   
    //ex: <ejb-name>FundTransfer</ejb-name>
    private String ejbName;

    //ex: <resource-account-ref>jms/TAFJInputEventQueue</queueName>
    private String destinationName;
    
    //ex: <message-destination-ref-name>jms/TAFJOutputEventQueue</message-destination-ref-name>
    private String replyQueueName;
    
    //ex: <message-destination-link>TAFJOutputEventQueue</message-destination-link>
    private String replyQueueLink;
    
    //ex: <res-ref-name>jms/TAFJQueueConnectionFactory</res-ref-name>
    private String connectionFactoryName;
    
    //ex: <env-entry-value>CBEFormatter</env-entry-value>
    private String formatter;

    //ex: <activation-config-property-name>destination</activation-config-property-name>
    private List<ActivationSpec> activationSpecs = new ArrayList<ActivationSpec>();

    /**
     * Back link to the session bean configuration this message bean belongs to.
     */
    private EJBConfiguration ejbConfiguration;

    //To hold the original data source connection    
    private String dataSource;
    //To hold the locking data source connection 
    private String lockingDataSource;
    
    /**
     * Behaves the same as the inherited accessor and reads and writes the same beanName field.
     */
    @Override
    public String getBeanName()
    {
        return beanName;
    }

    @Override
    public void setBeanName(String beanName)
    {
        this.beanName = beanName;
    }

    public String getEjbName()
    {
        return ejbName;
    }

    public void setEjbName(String ejbName)
    {
        this.ejbName = ejbName;
    }

    public String getDestinationName()
    {
        return destinationName;
    }

    public void setDestinationName(String destinationName)
    {
        this.destinationName = destinationName;
    }

    public String getReplyQueueName()
    {
        return replyQueueName;
    }

    public void setReplyQueueName(String replyQueueName)
    {
        this.replyQueueName = replyQueueName;
    }

    public String getReplyQueueLink()
    {
        return replyQueueLink;
    }

    public void setReplyQueueLink(String replyQueueLink)
    {
        this.replyQueueLink = replyQueueLink;
    }

    public String getConnectionFactoryName()
    {
        return connectionFactoryName;
    }

    public void setConnectionFactoryName(String connectionFactoryName)
    {
        this.connectionFactoryName = connectionFactoryName;
    }

    public String getFormatter()
    {
        return formatter;
    }

    public void setFormatter(String formatter)
    {
        this.formatter = formatter;
    }

    public EJBConfiguration getEjbConfiguration()
    {
        return ejbConfiguration;
    }

    public void setEjbConfiguration(EJBConfiguration ejbConfiguration)
    {
        this.ejbConfiguration = ejbConfiguration;
    }

    @Override
    public void addEnvEntry(EnvEntry envEntry)
    {
        // Only the defaultFormatter entry is taken out into formatter. A later one overwrites the
        // earlier value, and all other entries are listed.
        if (formatterTag.equals(envEntry.getNameTrunc()))
        {
            setFormatter(envEntry.getValue());
        }
        else
        {
            this.envEntries.add(envEntry);
        }
    }    
    
    @Override
    public void addResourceRef(ResourceRef resourceRef)
    {
        // The same reversed suffix test as in EJBConfiguration. Here, though, the default data
        // source ref is both listed in resourceRefs and recorded by name.
        if (ConstantsAppServer.DEFAULT_RESSOURCE_DATASOURCE_NAME.endsWith(resourceRef.getName()))
        {
            this.resourceRefs.add(resourceRef);
            setDataSource(resourceRef.getName());
        }
        else if ("java:comp/env/jdbc/t24LockingDataSource".endsWith(resourceRef.getName()))
        {
            this.resourceRefs.add(resourceRef);
            setLockingDataSource(resourceRef.getName());
        }
        else if (connectionFactoryTag.equals(resourceRef.getName()))
        {
            // The connection factory ref is kept only as connectionFactoryName and is left out of
            // resourceRefs.
            setConnectionFactoryName(resourceRef.getName());
        }
        else
        {
            this.resourceRefs.add(resourceRef);
        }
    }

    /**
     * Returns the live list, which holds only the specs that addActivationSpec did not take out
     * into fields.
     */
    public List<ActivationSpec> getActivationSpec()
    {
        return this.activationSpecs;
    }

    public void addActivationSpec(ConstantsKeyAppserver.VALUES_APPSERVER_NAME currentAppServer,
            ActivationSpec activationSpec)
    {
        // The destination property is taken out for every server type.
        if ("destination".equals(activationSpec.getName()))
        {
            setDestinationName(activationSpec.getValue());
        }
        else if (currentAppServer.equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS))
        {    // JBOSS soulution of mapping thread
            // On JBoss, four property names set the max thread limit: maxSession, maxSessions,
            // EndpointPoolMaxSize and maxPoolDepth. Each stores its own name with the value, and
            // whichever arrives last wins. For example, maxSessions=15 gives maxThreadName
            // "maxSessions" and maxThread "15", and that spec is not listed.
            if ("maxSession".equals(activationSpec.getName()))
            {
                setMaxThreadName(activationSpec.getName());
                setMaxThread(activationSpec.getValue());
            }
            else if ("maxSessions".equals(activationSpec.getName()))
            {
                setMaxThreadName(activationSpec.getName());
                setMaxThread(activationSpec.getValue());
            }
            else if ("EndpointPoolMaxSize".equals(activationSpec.getName()))
            {
                setMaxThreadName(activationSpec.getName());
                setMaxThread(activationSpec.getValue());
            }
            else if ("maxPoolDepth".equals(activationSpec.getName()))
            {
                setMaxThreadName(activationSpec.getName());
                setMaxThread(activationSpec.getValue());
            }
            else
            {
                this.activationSpecs.add(activationSpec);
            }
        }
        else
        {
            // On any other server, every property except destination is listed as is, including
            // maxSessions.
            this.activationSpecs.add(activationSpec);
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

    public String getLockingDataSource()
    {
        return lockingDataSource;
    }

    public void setLockingDataSource(String lockingDataSource)
    {
        this.lockingDataSource = lockingDataSource;
    }    
}
