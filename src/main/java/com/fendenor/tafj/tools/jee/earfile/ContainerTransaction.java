package com.fendenor.tafj.tools.jee.earfile;

/**
 * A container-transaction of the assembly descriptor for one method of one bean, or a JTA timeout of the bean (method name "JTA timeout").
 */
public class ContainerTransaction
{
    private String ejbName;
    private String methodName;
    /**
     * Stored as given; nothing here checks it against the allowed transaction attribute values.
     */
    private String transactionAttribute;
    /**
     * Relevant to "JTA timeout" entries; nothing here ties it to methodName, so callers must keep
     * the two consistent.
     */
    private TransactionTimeout transactionTimeout;

    public String getEjbName()
    {
        return ejbName;
    }

    public void setEjbName(String ejbName)
    {
        this.ejbName = ejbName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public String getTransactionAttribute()
    {
        return transactionAttribute;
    }

    public void setTransactionAttribute(String transactionAttribute)
    {
        this.transactionAttribute = transactionAttribute;
    }

    public TransactionTimeout getTransactionTimeout()
    {
        return transactionTimeout;
    }

    public void setTransactionTimeout(TransactionTimeout transactionTimeout)
    {
        this.transactionTimeout = transactionTimeout;
    }
}
