package com.fendenor.tafj.dataaccess.specific;

import com.fendenor.tafj.common.TAFJSystem;

/**
 * This class calculates the database and tablespace names used for creating
 * Tables in DB2 on z/OS.<br/>
 */
public class DB2NameSpecific {

    static String LINE_SEP = TAFJSystem.getInstance().getProperty("line.separator");
    // name prefixes; a 3 digit number is appended to each of them
    private String zOSDBNameDYNDef = "T24DY";
    private String zOSDBNameDef = "T24DB";
    private String zOSTSNameDef = "T24TS";
    private String zOSDBName = "";
    private String zOSTSName = "";
    /**
     * Starts at -1 so the first update call yields index 0 and reports that a database must be
     * created.
     */
    private int indexTS = -1;
    private int indexDB = 0;
    private int maxCountTableSpace = 25; // tablespaces per database
    private String bufferPoolName = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.bufferpool", "BP32K2");
    private String storeGroup = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.stogroup", "T24STORE");

    /**
     * @return true if a whole new DB had to be created
     */
    public boolean updateName() {

        boolean bCreateDB = false;

        if (indexTS == -1) {
            bCreateDB = true;
        }

        // Each call moves to the next tablespace; after 25 of them the tablespace number wraps to
        // 000 and the database number advances.
        indexTS++;

        // For example, on the 26th call the names go from T24TS024 in T24DB000 to T24TS000 in
        // T24DB001.
        if (indexTS >= maxCountTableSpace) {
            indexTS = 0;
            indexDB++;
            bCreateDB = true;
        }

        // Names are the prefix plus a three-digit number, such as T24TS007.
        zOSTSName = zOSTSNameDef + getSTR(indexTS);
        zOSDBName = zOSDBNameDef + getSTR(indexDB);

        return bCreateDB;
    }

    public String getLastDatabaseSQL(String dbName) {

        // dbName is concatenated into the SQL text, so it must be a plain name prefix; the newest
        // database sorts first.
        return "SELECT DISTINCT DBNAME FROM SYSIBM.SYSTABLES WHERE DBNAME LIKE '" + dbName + "%' ORDER BY DBNAME DESC";

    }

    public String getLastTableSpaceSQL(String dbName) {

        // Only the first eight characters of each tablespace name are compared, and rows of type O
        // and P are left out.
        return "SELECT MAX(SUBSTR(NAME,1,8)) LASTTS FROM SYSIBM.SYSTABLESPACE WHERE DBNAME = '" + dbName + "' AND TYPE NOT IN ('O', 'P')";

    }

    /**
     * @return true if a whole new DB had to be created
     */
    public boolean updateDynamicName() {
        boolean bCreateDB = false;

        if (indexTS == -1) {
            bCreateDB = true;
        }

        indexTS++;

        if (indexTS >= maxCountTableSpace) {
            indexTS = 0;
            indexDB++;
            bCreateDB = true;
        }

        zOSTSName = zOSTSNameDef + getSTR(indexTS);
        // Same numbering as updateName, but the database prefix is T24DY instead of T24DB.
        zOSDBName = zOSDBNameDYNDef + getSTR(indexDB);

        return bCreateDB;
    }

    /**
     * Pads to three digits, so 7 becomes "007"; values of 1000 or more are returned unpadded, as
     * in "1000".
     */
    private String getSTR(int index) {
        String strIndex = String.valueOf(index);
        int len = strIndex.length();

        String zeros = "";
        for (int i = 0; i < 3 - len; i++) {
            zeros += "0";
        }
        zeros += index;

        return zeros;
    }

    public String getDBName() {
        return zOSDBName;
    }

    public String getTSName() {
        return zOSTSName;
    }

    public String getDBTSName() {
        return zOSDBName + "." + zOSTSName;
    }

    /**
     * This method generates the create database statement.<br/>
     *
     * @param dbName name of the database to create
     * @return the create database statement
     */
    public String getCreateDatabase(String dbName) {
        // Always uses BP4 as the index buffer pool; the data buffer pool and storage group come
        // from the properties read at construction.
        return "CREATE DATABASE " + dbName + " BUFFERPOOL " + bufferPoolName + " INDEXBP BP4" + " STOGROUP " + storeGroup;
    }

    public String getCreateTableSpace(String dbName, String tsName) {
        StringBuilder sbStmt = new StringBuilder();

        sbStmt.append("CREATE TABLESPACE ");
        sbStmt.append(tsName);
        sbStmt.append(" IN ");
        sbStmt.append(dbName);
        sbStmt.append(" USING STOGROUP ");
        sbStmt.append(storeGroup);
        // PRIQTY and SECQTY of -1 leave the space allocation to DB2 defaults.
        sbStmt.append(" PRIQTY -1 SECQTY -1 ERASE NO FREEPAGE 5 PCTFREE 5 BUFFERPOOL ");
        sbStmt.append(bufferPoolName);
        sbStmt.append(" LOCKSIZE ROW LOCKMAX 0 CLOSE YES COMPRESS YES");

        return sbStmt.toString();
    }

}
