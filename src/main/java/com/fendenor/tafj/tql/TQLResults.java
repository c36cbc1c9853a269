package com.fendenor.tafj.tql;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class holds the results of a TQL command
 */
public class TQLResults {

    /**
     * Rows keep the order they were added in, and toString prints them in that order.
     */
    private ArrayList<TQLRow> rows = new ArrayList<TQLRow>();
    private String resultType = null;

    /**
     * @return the resultType REPORT or SELECT
     */
    public String getResultType() {
        return resultType;
    }

    /**
     * @param resultType - set to REPORT or SELECT
     */
    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    /**
     * @return rows retrieved from TQL
     */
    public ArrayList<TQLRow> getRows() {
        // The live list is returned, so callers that add or remove entries change this result
        // directly.
        return rows;
    }

    /**
     * @param row a row to add to the result holder. A row contains list of columns
     */
    public void addRow(TQLRow row) {
        rows.add(row);
    }

    /**
     *
     * @return the TQL retrieved results of columns where each column is separated by a tab delimiter.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Iterator<TQLRow> i = rows.iterator();
        while (i.hasNext()) {
            TQLRow row = i.next();
            Iterator<String> c = row.getColumns().iterator();
            while (c.hasNext()) {
                String column = c.next();
                // Every column, the last included, is followed by a tab, so each line ends with a
                // trailing tab before its newline.
                buffer.append(column).append("\t");
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }

}
