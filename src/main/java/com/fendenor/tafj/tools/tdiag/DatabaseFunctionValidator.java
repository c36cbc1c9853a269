package com.fendenor.tafj.tools.tdiag;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.util.Util;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Compare the java stored package version in file on disk and database.
 *
 */
public class DatabaseFunctionValidator extends AbstractTDiagValidator
{
    
    /**
     * Matches a Java or C# line such as String version = "18.0.0";. It is replaced with the
     * PostgreSQL form when that driver is found, and the change stays on this instance.
     */
    public Pattern pattern = Pattern.compile(".*String\\s*version\\s*=.*");
    private static Logger logger = LoggerFactory.getLogger("RUNTIME");
    private jSession   session;

	//Stored Javafunctions version found in the File in TAFJ Install
    private String javaFunctionVersionInFile = "UNDEFINED";

	//Stored Javafunctions version found in the database server
    private String javaFunctionVersionInDB   = "UNDEFINED";
    
    @Override
    public boolean validate()
    {
        // Both versions start as UNDEFINED, so if the lookups throw before setting them they
        // compare equal; the checks below must not treat that as a pass.
        boolean valid = false;
        try
        {
            this.session = new jSession();

            getJavaFunctionInFile();
            getJavaFunctionInDB();
        }
        catch (Exception e) 
        {
            logger.error("Error while validating database function", e);
        }
        finally
        {
            if(this.session !=null)
                this.session.shutDown();
        }

        // Compared as plain strings after the session is closed; the version text is already
        // cached in the fields.
        valid = javaFunctionVersionInFile.equals(javaFunctionVersionInDB) && !"UNDEFINED".equals(javaFunctionVersionInFile);

        // Display result
        addMessage("TAFJ Java Functions Version in DB   : " + javaFunctionVersionInDB);
        addMessage("TAFJ Java Functions Version in File : " + javaFunctionVersionInFile);
        
        // Only the first part is checked. For example, "18.0.3" splits into 3 parts, and 18 >= 18
        // meets the minimum; "UNDEFINED" gives one part and fails.
        String[] strVersionDB =javaFunctionVersionInDB.split("\\.");
        String[] strVersionFile = javaFunctionVersionInFile.split("\\.");
        
        // Check that the version in correct format - minimum version must be 18.0.0
        int dbVersion=-1;
        int fileVersion = -1;
        if (strVersionDB.length == 3)
        {
            try
            {
                // A first part that is not a number leaves -1, which fails the >= 18 test.
                dbVersion = Integer.parseInt(strVersionDB[0]);
            }
            catch(Exception e){}
        }
        if (strVersionFile.length == 3)
        {
            try
            {
                fileVersion = Integer.parseInt(strVersionFile[0]);
            }
            catch(Exception e){}
        }
        
        if (strVersionDB.length == 3 && dbVersion >= 18)
        {
            if (strVersionFile.length == 3 && fileVersion  >= 18)
            {
                if (valid == false)
                {
                    addMessage(TDiagMessageCode.JAVA_STORED_FUNCTIONS_MISMATCH);
                }
                else
                {
                    // A special-case message for the case where both sides still hold UNDEFINED.
                    if (!"UNDEFINED".equals(javaFunctionVersionInDB))
                    {
                        addMessage("Java/plsql stored functions validated");
                    }
                    else
                    {
                        addMessage("TAFJ java stored functions version has not been validated, check TAFJ_HOME/log/runtime.log for detailed information");
                    }
                }
            }
            else
            {
                addMessage("Wrong version detected in file on disk");
            }
        }
        else
        {
            addMessage("Wrong version detected in Database" );
        }
        
        return valid;
    }

    /**
	 * This method returns the Java Functions Version that is found in the
	 * stored functions file on disk. If no version could be read the
	 * variable will return UNDEFINED
	 */
    public String getJavaFunctionVersionInFile()
    {
        return javaFunctionVersionInFile;
    }

    /**
	 * This method returns the Java Functions Version that is found in the DB If
	 * occurred the version found was not valid the variable will return NOT
	 * FOUND
	 */
    public String getJavaFunctionVersionInDB()
    {
        return javaFunctionVersionInDB;
    }

    /**
	 * This method is the one that reads the Java Functions Version that is
	 * found in the Java File BasicFunctions.java or BasicFunctions.cs (or the
	 * PostgreSQL script) of the stored functions files found in the
	 * TAFJ_HOME/dbscripts folder
	 */

    private void getJavaFunctionInFile() throws Exception
    {
        String tafjhome = TAFJSystem.getInstance().getHome().getAbsolutePath();
        String jdbcDriver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver","");
        // In app server mode the driver name comes from live connection metadata, because the
        // tafj.jdbc.driver property may be empty there.
        if(session.isAppserverMode()){
            jdbcDriver = session.getDB().getConductor().getDta().getConnection(true).getMetaData().getDriverName();
        }
        if(logger.isInfoEnabled())
        {
            logger.info("DatabaseFunctionValidator - appserver mode: " + session.isAppserverMode());
            logger.info("DatabaseFunctionValidator - Driver name found: " + jdbcDriver);
        }
        File bf = null;
        // PostgreSQL is excluded so that a driver name containing both words falls through to the
        // PostgreSQL branch.
        if ((jdbcDriver.contains("sqlserver") || jdbcDriver.contains("SQL Server"))
                && !jdbcDriver.contains("postgresql") && !jdbcDriver.contains("PostgreSQL"))
        {
            bf = new File(tafjhome + File.separator + "dbscripts" + File.separator +  "BasicFunctions.cs");
        }
        else if(jdbcDriver.contains("postgresql") || jdbcDriver.contains("PostgreSQL"))
        {
            pattern = Pattern.compile(".*version\\s*text\\s*:=.*");
            bf = new File(tafjhome + File.separator + "dbscripts" + File.separator + "postgresql" + File.separator +  "plsqlfunctions_postgresql.sql");
        }
        else
        {
            bf = new File(tafjhome + File.separator + "dbscripts" + File.separator +  "BasicFunctions.java");
        }

        // On a missing file, the error text becomes the version, so it will not match the DB value
        // and fails the format check.
        if ( !bf.exists() )
        {
            javaFunctionVersionInFile = 
                "Cannot find " + tafjhome + File.separator +
                "dbscripts" + File.separator + 
                "BasicFunctions.java or BasicFunctions.cs";
        } 
        else
        {
            List<String> matchs = Util.findInFile(bf,pattern);
            if (matchs.size() > 0)
            {
                // Keeps the text after the first '=' and removes quotes and semicolons, for
                // example "18.0.0"; becomes 18.0.0. For the PostgreSQL ':=' line, the text after
                // '=' is used the same way.
                javaFunctionVersionInFile = matchs.get(0).substring(matchs.get(0).indexOf("=") + 1, matchs.get(0).length()).trim();
                javaFunctionVersionInFile = javaFunctionVersionInFile.replaceAll("\"", "");
                javaFunctionVersionInFile = javaFunctionVersionInFile.replaceAll(";", "");
                javaFunctionVersionInFile = javaFunctionVersionInFile.replaceAll("'", "");
            }
        }
    }

    private void getJavaFunctionInDB() throws SQLException
    {
        // Stays NOT FOUND only if the call throws; otherwise it holds whatever the driver layer
        // returns, which may be null.
        javaFunctionVersionInDB = "NOT FOUND";
        javaFunctionVersionInDB = session.getDB().getConductor().getDta().getJavaFunctionsVersion();
    }

}
