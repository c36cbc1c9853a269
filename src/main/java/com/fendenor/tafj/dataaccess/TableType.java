/*
 * Lists the storage layouts a table can use, each with a one-letter code, a short description and
 * a help text naming its column layout.
 */
package com.fendenor.tafj.dataaccess;

public enum TableType
{
    /**
     * Classic Two Column storage table : ID VARCHAR and DATA XML
     */
    TWO_COLUMN_XML("X","XML", "VARCHAR / XML"),
    TWO_COLUMN_JSON("J","JSON", "JSONB"),
    TWO_COLUMN_CLOB("C","CLOB", "VARCHAR / CLOB"),
    TWO_COLUMN_BLOB("B","BLOB", "VARCHAR / BLOB (only if we share the Database with TAFC"),
    TWO_COLUMN_VARCHAR("T","TEXT", "VARCHAR / VARCHAR"),
    THREE_COLUMN("S", "STRING", "VARCHAR / VARCHAR / CLOB"),
    MULTI_COLUMN_ALL("M","MULTI-COLUMN", "VARCHAR / XML"),
    DIRECTORY("D","DIRECTORY", "TYPE=UD"),
    DES_EVENTS("E", "DES", "TYPE=DES");
    private String _sType = "";
    private String _sDescription = "";
    private String _sHelp = "";
    TableType(String type, String sDescription, String sHelp)
    {
        _sType = type;
        _sDescription = sDescription;
        _sHelp = sHelp;
    }
    /**
     * Returns the one-letter code rather than the constant name, so string conversion yields
     * values such as X or J, not TWO_COLUMN_XML.
     */
    public String toString()
    {
        return _sType;
    }
    public String getDescription()
    {
        return _sDescription;
    }
    public String getHelp()
    {
        return _sHelp;
    }
}
