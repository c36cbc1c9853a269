/*
 * Reads every company mnemonic from the company table and returns them as an array. The table name
 * is first resolved through the session's VOC entry for F.COMPANY and kept in a static field. When
 * a later lookup fails, the last resolved name or the default is reused. The method is
 * synchronized because of that shared field.
 */
package com.fendenor.tafj.ext;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

public class Companies 
{
	/**
     * Log facade
     */
    static final Logger logger = LoggerFactory.getLogger("DATABASE");
    
    private static String company_ORCLFILENAME = "F_COMPANY";
    
    /**
     * Get the company list
     * @return String [] with the list 
     */
    public static final synchronized String[] getMnemonics(T24JDBCConnection conn, jSession session)
    {
        ResultSet rs = null;

        String sqlString;
        Vector<String> vector = new Vector<String>();
        PreparedStatement ps = null;
        try
        {
        	company_ORCLFILENAME = session.getDB().getVoc().getVocItem(session.getDB().getConductor().getDta().getDBSpecific(), "F.COMPANY", conn).getTableNameWithoutSchema();        	
        }
        
        catch(Exception e)
        {
        	//F.COMPANY does not exist as VOC item
        }
        try
        {
            // The name is quoted, so the database matches its exact case, and the session's view
            // prefix is placed in front of it.
            sqlString = "SELECT \"MNEMONIC\" FROM \"" + session.prefixNameView + company_ORCLFILENAME + "\"";
            ps = conn.prepareStatement(sqlString);

            // get the company mnemonics
            rs = ps.executeQuery();
            while (rs.next())
                vector.add(rs.getString(1));
        }
        catch (Exception e)
        {
            // A failure in preparing or running the query is logged, not thrown, so the caller
            // gets only the rows read so far, possibly an empty array but never null.
            logger.warn("Missing Company Table : " + session.prefixNameView + company_ORCLFILENAME, e);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (ps != null)
                    ps.close();
            }
            catch (SQLException e)
            {
            }
        }
        String [] list = new String[vector.size()];
        int ZZ = 0;
        
        for(Iterator<String> I = vector.iterator(); I.hasNext();)
        {
            list[ZZ++] = I.next();
        }
        
        return list;
    }
}
