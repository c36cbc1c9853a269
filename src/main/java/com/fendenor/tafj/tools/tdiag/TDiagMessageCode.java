/*
 * Each constant pairs a problem message with a suggested fix. Because AbstractTDiagValidator
 * stores only the constant's name, valueOf on that stored string is how the message and fix texts
 * are reached again.
 */
package com.fendenor.tafj.tools.tdiag;

/**
 * Enum for the different type of validation exposed by TDiag.
 *
 */
public enum TDiagMessageCode
{
    //Database errors
    JAVA_STORED_FUNCTIONS_MISMATCH("There is a mismatch between the java stored functions version available in the runtime and the one loaded in the database, make sure you are using the latest version."
                        ,"To update the java stored functions, please follow \"Load stored functions instruction\" in the TAFJ DB documentation related to your database."),
    
    //H2 related Conflict
    DUPLICATE_H2_DRIVERS("Different h2 database driver version are part of TAFJ_HOME/ext, it could cause conflict."
                        ,"Remove the h2 drivers which are not corresponding to your h2 database version."),
    
    //Oracle XML related conflict
    XMLPARSERV2_DRIVER("Oracle driver xmplarserv2.jar is part of TAFJ_HOME/ext, it could cause xml parsing conflict, especially on IBM environment."
                        ,"Replace xmlparserv2.jar with xmlparserv_sans_jaxp_services.jar which is part of your database installation or TAFJ_HOME/dbdrivers/oracle-12c.");
    
    //add support to message with fix.
    String message;
    
    /**
     * Stays null for a constant built with the single-argument constructor. All three current
     * constants pass a fix.
     */
    String fix;
    
    /**
     * No current constant uses this constructor.
     */
    TDiagMessageCode(String message)
    {
        this.message = message;
    }
    
    TDiagMessageCode(String message , String fix)
    {
        this.message = message;
        this.fix = fix;
    }

    public String getMessage()
    {
        return message;
    }

    public String getFix()
    {
        return fix;
    }
}
