/*
 * List of connection settings built from configuration strings: parseURLS appends one read-write
 * entry and then zero or more read-only entries, and getNonROConnectionParam picks the read-write
 * one back out.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.StopRuntimeException;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ConnectionParams extends ArrayList<ConnectionParam> 
{
    /**
     * Returns the first non-read-only entry in list order, or null when every entry is read-only
     * or the list is empty. On a list filled only by parseURLS this is the read-write entry added
     * first.
     */
    public ConnectionParam getNonROConnectionParam()
    {
        for (ConnectionParam p: this)
        {
            if (!p.isReadOnly())
                return p;
        }      
        return null;
    }
  
    /**
     * Read-only entries come from exactly one source, checked in order: a comma list of
     * data-source names, a single data-source name, a comma list of urls, or a single url. An
     * empty name string falls through to the url checks. Any exception, such as a null list or a
     * parallel list with fewer items, becomes a StopRuntimeException; entries added before it stay
     * in the list.
     */
    public void parseURLS (String jbcJdbcUrl, String jbcJdbcUser, String jbcJdbcPasswd, String jbcJdbcDriver, String jbcJdbcROUrls, String jbcJdbcROUsers, String jbcJdbcROPasswds, String jbcJdbcRODrivers, String jbcJdbcRODSNames, String jbcJdbcRODBLinks)
    {
        try
        {
            // Preparing RW params
            this.add(new ConnectionParam(jbcJdbcUrl, jbcJdbcUser, jbcJdbcPasswd, jbcJdbcDriver, null, false, null));

            // Preparing RO params
            if (jbcJdbcRODSNames != null && jbcJdbcRODSNames.contains(","))
            {
                // Names and links are split in parallel by index: names "a,b" with links "x,y"
                // give read-only entries (a,x) and (b,y). String.split drops trailing empty items,
                // so "a,b," still yields two names.
                String[] roDSNames = jbcJdbcRODSNames.split(",");
                String[] dbLinks = jbcJdbcRODBLinks.split(",");
                for (int i=0; i<roDSNames.length; i++)
                    this.add(new ConnectionParam(null, null, null, null, roDSNames[i], true,dbLinks[i]));
            }
            else if (jbcJdbcRODSNames != null && jbcJdbcRODSNames.length()>0)
                this.add(new ConnectionParam(null, null, null, null, jbcJdbcRODSNames,true,jbcJdbcRODBLinks));
            else if (jbcJdbcROUrls != null && jbcJdbcROUrls.contains(","))
            {
                // The users, drivers, passwords and links lists must each have at least as many
                // items as the url list, or indexing past their end throws and the catch below
                // converts it.
                String[] roUrls = jbcJdbcROUrls.split(",");
                String[] roUsers = jbcJdbcROUsers.split(",");
                String[] roDrivers = jbcJdbcRODrivers.split(",");
                String[] roPassword = jbcJdbcROPasswds.split(",");
                String[] dbLinks = jbcJdbcRODBLinks.split(",");
                for (int i=0; i<roUrls.length; i++)
                    this.add(new ConnectionParam(roUrls[i], roUsers[i], roPassword[i], roDrivers[i],null, true,dbLinks[i]));
            }
            else if (jbcJdbcROUrls != null && jbcJdbcROUrls.length()>0)
                this.add(new ConnectionParam(jbcJdbcROUrls, jbcJdbcROUsers, jbcJdbcROPasswds, jbcJdbcRODrivers, null, true,jbcJdbcRODBLinks));
        }
        catch (Exception e)
        {
            // The message quotes only the read-only url string, even when the failure came from
            // the data-source name lists.
            throw new StopRuntimeException( BasicErrors.STOPSTATEMENT , new Object[]{ "Malformed url params:"+jbcJdbcROUrls} );
        }
    }
}
