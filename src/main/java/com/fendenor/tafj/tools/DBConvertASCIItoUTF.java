/*
 * Prints the TAFJ_VOC details of each table name given on the command line. main starts the
 * runtime, reads the JDBC properties into static fields and runs showInfo. showInfo calls
 * connection once per name and prints the returned map. Only a driver string containing "oracle"
 * fills that map, with the file name, the stored record, the database file name, the creation date
 * and the row count. Any other driver just runs a query on the name and returns an empty map.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.ConnectionType;
import com.fendenor.tafj.dataaccess.JDBCDriverFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays the TAFJ_VOC information of the given tables.
 *
 */
public class DBConvertASCIItoUTF {
    /**
     * Collects the argument following each -cf flag; every other argument is taken as a table
     * name.
     */
    private final ArrayList<String> projects    = new ArrayList<String>();
    private final ArrayList<String> params      = new ArrayList<String>();

    /**
     * JDBC Driver
     */
    private static String dDriver;

    /**
     * Url Connection
     */
    private static String dUrl;

    /**
     * User Name
     */
    private static String dName;

    /**
     * Database Password
     */
    private static String dPwd;

    public DBConvertASCIItoUTF(String[] args) {

        int cntArg = 0;

        // A trailing -cf with no value makes args[cntArg] throw ArrayIndexOutOfBoundsException.
        while (cntArg < args.length) {
            if (args[cntArg].equals("-cf")) {
                cntArg++;
                projects.add(args[cntArg]);
            } else
                params.add(args[cntArg]);
            cntArg++;
        }
    }

    public static void main(String[] args) {

        // The runtime must be initialised before the properties are read.
        TAFJSystem.init(null, "RUNTIME");

        dDriver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver", "");
        dUrl = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url", "");
        dName = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.username", "");
        dPwd = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.password", "");

        DBConvertASCIItoUTF tStat = new DBConvertASCIItoUTF(args);
        tStat.showInfo();
    }


    public void showInfo() {

        String dbType = null;
        // The label comes from a case-sensitive substring of the driver string and stays null when
        // none matches.
        if (dDriver.contains("oracle")) {
            dbType = "Oracle";
        } else if (dDriver.contains("db2")) {
            dbType = "DB2";
        } else if (dDriver.contains("jbase")) {
            dbType = "JBase";
        } else if (dDriver.contains("sqlserver")) {
            dbType = "SqlServer";
        } else if (dDriver.contains("derby")){
            dbType = "Derby";
        } else if (dDriver.contains("hsqldb")) {
            dbType = "HSqlDB";
        }

        // The header is printed only when at least one name was given, while a separator follows
        // every name.
        if (!params.isEmpty()) {
            System.out.println("___________________________________TSTAT____________________________________");
        }
        for (String param : params) {
            HashMap<String, String> result = connection(param);
            if (!result.isEmpty()) {
                System.out.println("JBase File\t: " + result.get("JFile"));
                // The path is the text between the first and last FM of the stored record; for "a"
                // FM "b" FM "c" it prints "b".
                System.out.println("File Path\t: " + result.get("JFilePath").substring(result.get("JFilePath").indexOf(ConstantsBasic.FM)+1, result.get("JFilePath").lastIndexOf(ConstantsBasic.FM)));
                System.out.println(dbType + " File\t: " + result.get("OrcFile"));
                System.out.println("Created Date\t: " + result.get("CDate"));
                System.out.println("Record Count\t: " + result.get("Count"));
            }
            System.out.println("_____________________________________________________________________________");
        }
    }

    /**
     * Each call opens its own non-transactional connection, and on any exception it returns
     * whatever was put in the map so far.
     */
    public HashMap<String, String> connection(String param) {
        String fileName = null;
        Map<String, String> stat =  new HashMap<String, String>();

        T24JDBCConnection connectionJDBC = null;
        ResultSet rs = null;
        try {
            connectionJDBC = JDBCDriverFactory.getConnectionJDBC(new jSession(), dDriver, dUrl, dName, dPwd, ConnectionType.NON_TRANSACTIONAL);
            if (dDriver.contains("oracle")) {
                // When several rows match, the last one wins; with no row fileName stays null, the
                // next query fails, and the name is reported as invalid.
                PreparedStatement psFile = connectionJDBC.prepareStatement("SELECT ORCLFILENAME FROM TAFJ_VOC WHERE RECID = ?");
                psFile.setString(1, param);
                rs = psFile.executeQuery();
                while (rs.next()) {
                    fileName = rs.getString(1);
                }
                rs.close();
                psFile.close();

                // The file name is concatenated into both the count subquery and the join with
                // ALL_OBJECTS on OBJECT_NAME.
                PreparedStatement psStat = connectionJDBC.prepareStatement("SELECT VOC.RECID, VOC.XMLRECORD, VOC.ORCLFILENAME, OBJ.CREATED,(SELECT COUNT(*) FROM " + fileName + ") COUNT" +
                        " FROM TAFJ_VOC VOC, ALL_OBJECTS OBJ WHERE VOC.RECID = ? AND OBJ.OBJECT_NAME = ?");
                psStat.setString(1, param);
                psStat.setString(2, fileName);
                rs = psStat.executeQuery();

                while (rs.next()) {
                    stat.put("JFile",rs.getString(1));
                    stat.put("JFilePath",rs.getString(2));
                    stat.put("OrcFile",rs.getString(3));
                    // The creation date is formatted as day, abbreviated month and year in the
                    // default locale.
                    stat.put("CDate",  new SimpleDateFormat("dd-MMM-yyyy").format(rs.getDate(4)));
                    stat.put("Count",rs.getString(5));
                }
                rs.close();
            } else {
                // Only checks that the name can be queried; the map stays empty, so showInfo
                // prints just the separator.
                rs = connectionJDBC.createStatement().executeQuery("SELECT * FROM " + param);
                rs.close();
            }
        } catch (Exception e) {
            // Every failure, whether in connecting, a query or the date formatting, ends up as
            // this one message.
            System.out.println(param + " is invalid file");
        }
        return (HashMap<String, String>)stat;
    }

 }
