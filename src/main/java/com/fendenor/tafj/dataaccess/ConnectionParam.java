/*
 * Immutable holder for one database connection's settings. ConnectionParams builds the read-write
 * entry with url, user, password and driver, and builds read-only entries with either a
 * data-source name or a url set, each with an optional link value.
 */
package com.fendenor.tafj.dataaccess;

public class ConnectionParam
{
    private String url = null;
    private String userName = null;
    private String password = null;
    private String driver = null;
    private String dsName = null;
    private boolean isReadOnly = false;
    private String dbLink = null;

    /**
     * The argument order differs from the field order: dsName comes after driver and before the
     * read-only flag.
     */
    public ConnectionParam(String url, String userName, String password, String driver, String dsName, boolean isReadOnly, String dbLink)
    {
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.driver = driver;
        this.isReadOnly = isReadOnly;
        this.dsName = dsName;
        this.dbLink = dbLink;
    }

    public String getDSName ()
    {
    	return dsName;
    }
    
    public String getUrl ()
    {
    	return url;
    }

    public String getUserName()
    {
    	return userName;
    }

    public String getPassword()
    {
    	return password;
    }

    public String getDriver ()
    {
    	return driver;
    }

    public boolean isReadOnly()
    {
    	return isReadOnly;
    }

    public String getDBLink()
    {
        return dbLink;
    }
}
