/*
 * Holds one promoted column's request and its generated SQL as plain mutable fields that all start
 * null. No setter checks or converts its value, so each getter returns exactly what was last set,
 * or null when nothing was. The class is not synchronized and keeps no rule tying the fields
 * together, so callers decide the order in which the request fields and the statement fields are
 * filled.
 */
package com.fendenor.tafj.dataaccess.specific;

/**
 * A field of a table's record promoted to a column of its own (CREATE-PCOLUMN): what the user asked
 * for (table, column, index name, attribute number, data type, length), the statements
 * {@link JDBCSpecific#getPromotedColStmts} builds for it, and the text shown as the result.
 */
public class PromotedColumn {

    private String tableName = null;
    private String colName = null;
    private String indexName = null;
    private String dataType = null;
    /**
     * Integer rather than int, so an attribute that was never given reads as null; unboxing it to
     * int before it is set throws NullPointerException.
     */
    private Integer attribute = null;
    /**
     * Also null while unset, with the same unboxing rule as attribute.
     */
    private Integer length = null;

    /**
     * Each statement is its own field, so each can be set, read or run on its own; any of them may
     * still be null when read.
     */
    private String createFunctionStmt = null;
    private String alterStmt = null;
    private String createIndexStmt = null;
    private String viewStmt = null;

    /**
     * Stored apart from the statements, so setting the result text leaves the four statement
     * fields unchanged.
     */
    private String result = null;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getAttribute() {
        return attribute;
    }

    public void setAttribute(Integer attribute) {
        this.attribute = attribute;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getCreateFunctionStmt() {
        return createFunctionStmt;
    }

    public void setCreateFunctionStmt(String createFunctionStmt) {
        this.createFunctionStmt = createFunctionStmt;
    }

    public String getAlterStmt() {
        return alterStmt;
    }

    public void setAlterStmt(String alterStmt) {
        this.alterStmt = alterStmt;
    }

    public String getCreateIndexStmt() {
        return createIndexStmt;
    }

    public void setCreateIndexStmt(String createIndexStmt) {
        this.createIndexStmt = createIndexStmt;
    }

    public String getViewStmt() {
        return viewStmt;
    }

    public void setViewStmt(String viewStmt) {
        this.viewStmt = viewStmt;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
